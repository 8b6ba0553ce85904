package messenger;

import android.os.RemoteException;
import android.util.SparseArray;
import queue.RunnableQueue;

/** state: 0 idle, 2 connected. */
public class MessengerClient {
   public final RunnableQueue runnableQueue;
   public final SparseArray<MessengerRequest> pendingRequests = new SparseArray<>();
   public MessengerBinder binder;
   public int state;

   public MessengerClient(RunnableQueue runnableQueue) {
      this.runnableQueue = runnableQueue;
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
