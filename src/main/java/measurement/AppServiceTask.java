/*
 * Runtime component that calls register from its own constructor, so every instance is registered
 * as soon as it exists.
 */
package measurement;

/** The app side's service component, counted once when created. */
public final class AppServiceTask extends RuntimeComponent {
   public AppServiceTask(MeasurementRuntime runtime) {
      super(runtime);
      this.register();
   }
}
