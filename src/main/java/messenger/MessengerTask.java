/*
 * Sends every unsent pending request through the client's messenger while holding the client's
 * lock, so failPending and processNext cannot run midway.
 */
package messenger;

import android.os.Message;
import android.os.RemoteException;
import app.task.TaskRunnable;
import java.util.concurrent.TimeUnit;

/** Kind 0 (the only one) sends the unsent requests, each with a time-out. */
public class MessengerTask implements Runnable {
   private final MessengerClient client;

   public MessengerTask(MessengerClient client, int kind) {
      this.client = client;
   }

   @Override
   public void run() {
      synchronized(this.client) {
         for (int i = 0; i < this.client.pendingRequests.size(); i++) {
            MessengerRequest request = this.client.pendingRequests.valueAt(i);
            if (!request.sent) {
               // The request id becomes the message's what code, and no target handler is set.
               Message message = Message.obtain(null, request.id);
               message.setData(request.data);
               try {
                  this.client.binder.messenger.send(message);
               } catch (RemoteException e) {
                  // One failed send fails every pending request, sent or not, and ends the loop.
                  this.client.failPending(0, e.getMessage());
                  return;
               }

               // Marked only after a successful send. The request then gets a kind-25 task
               // scheduled 30 seconds later.
               request.sent = true;
               this.client.runnableQueue.executor.schedule(new TaskRunnable(25, this.client, request), 30, TimeUnit.SECONDS);
            }
         }
      }
   }
}
