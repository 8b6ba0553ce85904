/*
 * Runs posted tasks one at a time on a single daemon thread and lets components assert that they
 * are running on it.
 */
package measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The runtime's worker: one thread that runs posted tasks in order. */
public final class TaskQueue extends RuntimeComponent {
   private final ExecutorService executor;
   private volatile Thread thread;

   public TaskQueue(MeasurementRuntime runtime) {
      super(runtime);
      this.executor = Executors.newSingleThreadExecutor(task -> {
         Thread worker = new Thread(task, "Measurement Worker");
         worker.setDaemon(true);
         // Recorded for verifyOnQueue. A replacement worker started after a failed task is
         // recorded too.
         this.thread = worker;
         return worker;
      });
   }

   public void post(Runnable task) {
      this.executor.execute(task);
   }

   public void verifyOnQueue() {
      // Until the first task starts, the field is null, so this throws on every thread.
      if (Thread.currentThread() != this.thread) {
         throw new IllegalStateException("Call expected from worker thread");
      }
   }
}
