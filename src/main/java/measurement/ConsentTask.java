/*
 * Exposes the runtime's task queue; prepare runs MeasurementRuntime.requireInit on it, while
 * getWorker returns it without any check.
 */
package measurement;

/** Work that runs on the runtime's worker. */
public final class ConsentTask {
   private final MeasurementRuntime runtime;

   public ConsentTask(MeasurementRuntime runtime) {
      this.runtime = runtime;
   }

   /** The worker must be up before work is handed to it. */
   public void prepare() {
      MeasurementRuntime.requireInit(this.runtime.taskQueue);
   }

   public TaskQueue getWorker() {
      return this.runtime.taskQueue;
   }
}
