/*
 * Base for the runtime's components. register adds one to the runtime's expected total, and
 * initialize marks the component ready and counts it, so initCount against initTotal shows
 * progress. checkOnWorkerThread delegates to the task queue.
 */
package measurement;

/** A part of the measurement runtime that is initialized once. */
public abstract class RuntimeComponent {
   public final MeasurementRuntime runtime;
   public boolean initialized;

   protected RuntimeComponent(MeasurementRuntime runtime) {
      this.runtime = runtime;
   }

   /** Counts one expected initialization. */
   public void register() {
      this.runtime.initTotal++;
   }

   public void initialize() {
      if (this.initialized) {
         throw new IllegalStateException("Can't initialize twice");
      }

      this.runtime.initCount.incrementAndGet();
      this.initialized = true;
   }

   public void checkInitialized() {
      if (!this.initialized) {
         throw new IllegalStateException("Not initialized");
      }
   }

   public void checkOnWorkerThread() {
      this.runtime.taskQueue.verifyOnQueue();
   }
}
