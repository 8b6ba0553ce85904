/*
 * A main-looper Handler waits out the delay and then posts the job onto the runtime's task queue;
 * any kind other than 2 runs processTriggers.
 */
package measurement;

import android.os.Handler;
import android.os.Looper;

/** Runs the consent manager's TCF check (kind 2) or trigger registration (kind 0) on the task queue after a delay. */
public final class DelayedTask {
   private final ConsentManager consentManager;
   private final MeasurementRuntime runtime;
   private final int kind;
   private final Handler handler = new Handler(Looper.getMainLooper());
   private final Runnable post;

   public DelayedTask(ConsentManager consentManager, MeasurementRuntime runtime, int kind) {
      this.consentManager = consentManager;
      this.runtime = runtime;
      this.kind = kind;
      // One Runnable is kept so that removeCallbacks can cancel the earlier posting.
      this.post = () -> runtime.taskQueue.post(this::runJob);
   }

   /** Replaces a schedule still waiting. */
   public void schedule(long delayMs) {
      // Example: schedule(500) at 0 ms and again at 300 ms runs the job once, near 800 ms.
      this.handler.removeCallbacks(this.post);
      this.handler.postDelayed(this.post, delayMs);
   }

   private void runJob() {
      if (this.kind == 2) {
         this.consentManager.checkTcfData();
      } else {
         this.consentManager.processTriggers();
      }
   }
}
