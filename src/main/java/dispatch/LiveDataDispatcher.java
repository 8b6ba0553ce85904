/*
 * Runs the active SubscriptionRequest on the given executor, but only when no request is pending
 * and the active one is still waiting.
 */
package dispatch;

import androidx.lifecycle.MutableLiveData;
import java.util.concurrent.Executor;
import loader.SubscriptionRequest;

public class LiveDataDispatcher {
   public SubscriptionRequest activeRequest;
   public SubscriptionRequest pendingRequest;
   public boolean paused;
   public MutableLiveData<Object> liveData;
   private final Executor executor;

   public LiveDataDispatcher(MutableLiveData<Object> liveData, Executor executor) {
      this.liveData = liveData;
      this.executor = executor;
   }

   public void executeNext() {
      SubscriptionRequest request = this.activeRequest;
      if (this.pendingRequest == null && request != null && request.state == 0) {
         // The request is marked as loading before it is handed over, so a later call sees state 1
         // and does not start it again.
         request.state = 1;
         this.executor.execute(request);
      }
   }
}
