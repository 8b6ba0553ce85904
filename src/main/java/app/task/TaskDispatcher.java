/*
 * Accepts service requests and pending messages for dispatch; each implementation decides how they
 * are run.
 */
package app.task;

import message.PendingMessage;

public interface TaskDispatcher {
   void dispatch(ServiceRequest request);

   void dispatchMessage(PendingMessage message);
}
