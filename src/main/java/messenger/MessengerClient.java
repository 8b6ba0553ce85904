/*
 * Tracks a connection to a Messenger-based service and its outstanding requests. On connection the
 * binder goes to the queue's executor as kind 24. A disconnection or failed send completes every
 * pending request exceptionally and resets state, while processNext schedules a MessengerTask only
 * in state 2. failPending and processNext synchronize on this object, which MessengerTask also
 * locks.
 */
package messenger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;
import app.task.TaskRunnable;
import queue.RunnableQueue;

/** The connection to the messenger service; state: 0 idle, 2 connected. */
public class MessengerClient implements ServiceConnection {
   public final RunnableQueue runnableQueue;
   public final SparseArray<MessengerRequest> pendingRequests = new SparseArray<>();
   public MessengerBinder binder;
   public int state;

   public MessengerClient(RunnableQueue runnableQueue) {
      this.runnableQueue = runnableQueue;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder binder) {
      this.runnableQueue.executor.execute(new TaskRunnable(24, this, binder));
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      this.failPending(0, "Service disconnected");
   }

   public synchronized void failPending(int state, String message) {
      for (int i = 0; i < this.pendingRequests.size(); i++) {
         this.pendingRequests.valueAt(i).fail(new RemoteException(message));
      }

      this.pendingRequests.clear();
      this.state = state;
   }

   public synchronized void processNext() {
      if (this.state == 2) {
         this.runnableQueue.executor.execute(new MessengerTask(this, 0));
      }
   }
}
