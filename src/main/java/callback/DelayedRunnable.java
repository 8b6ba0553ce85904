/*
 * Deferred callback chosen by an integer kind; only kind 3 has an effect, and any other kind
 * returns without doing anything.
 */
package callback;

import app.task.TaskRunnable;
import measurement.ScreenTrackingService;
import measurement.ServiceConnector;

/** Runs later for a TaskRunnable; kind 3 reconnects its connector's screen service on the task queue. */
public final class DelayedRunnable implements Runnable {
   private final TaskRunnable task;
   private final int kind;

   public DelayedRunnable(TaskRunnable task, int kind) {
      this.task = task;
      this.kind = kind;
   }

   @Override
   public void run() {
      if (this.kind == 3) {
         // Kind 3 requires the task's payload to be a ServiceConnector; any other payload throws
         // ClassCastException here.
         ScreenTrackingService screenService = ((ServiceConnector)this.task.payload).service;
         screenService.runtime.taskQueue.post(screenService::reconnect);
      }
   }
}
