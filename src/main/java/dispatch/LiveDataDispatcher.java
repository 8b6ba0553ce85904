package dispatch;

import androidx.lifecycle.B_2;
import java.util.concurrent.Executor;
import loader.SubscriptionRequest;

public class LiveDataDispatcher {
   public SubscriptionRequest activeRequest;
   public SubscriptionRequest pendingRequest;
   public boolean paused;
   public B_2 liveData;
   private final Executor executor;

   public LiveDataDispatcher(B_2 liveData, Executor executor) {
      this.liveData = liveData;
      this.executor = executor;
   }

   public void executeNext() {
      SubscriptionRequest request = this.activeRequest;
      if (this.pendingRequest == null && request != null && request.state == 0) {
         request.state = 1;
         this.executor.execute(request);
      }
   }
}
