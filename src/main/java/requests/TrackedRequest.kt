/*
 * A request whose handle can change; onHandleChanged is run to signal the change.
 */
package requests

class TrackedRequest(var handle: RequestHandle?, val onHandleChanged: Runnable)
