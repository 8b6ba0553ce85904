/*
 * Answers consent questions for a runtime, reading the current state on every call instead of
 * caching it.
 */
package measurement;

public final class ConsentCoordinator {
   public final MeasurementRuntime runtime;

   public ConsentCoordinator(MeasurementRuntime runtime) {
      this.runtime = runtime;
   }

   /** The measurement service checks consent itself. */
   public boolean isSupported() {
      return this.runtime.getScreenService().supportsConsentCheck();
   }

   /** Analytics storage is denied, so nothing stored for later may be kept. */
   public boolean shouldReset() {
      // isGranted treats UNINITIALIZED as granted, so only an explicit DENIED triggers a reset.
      return !this.runtime.preferences.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE);
   }
}
