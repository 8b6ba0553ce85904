/*
 * Finishes or retries the registration of one trigger for the ConsentManager. clearPending removes
 * the trigger from the pending list and records its timestamp under its source, where
 * getTriggerTimestamps reads it back. fail logs the error, waits longer on each retry, and at last
 * drops the trigger so processing moves on.
 */
package upload;

import measurement.ConsentManager;
import measurement.DelayedTask;
import measurement.MeasurementPreferences;
import measurement.TriggerUri;

/** One trigger registration, finished by kind 20. */
public final class UploadRequest {
   public final ConsentManager consentManager;
   public final TriggerUri trigger;

   public UploadRequest(ConsentManager consentManager, TriggerUri trigger) {
      this.consentManager = consentManager;
      this.trigger = trigger;
   }

   public void clearPending() {
      // TriggerUri does not override equals, so removal needs this same instance.
      this.consentManager.getPendingTriggers().remove(this.trigger);
      // Source 2 gives the key trigger_timestamp:2.
      this.consentManager.runtime.preferences.getPreferences().edit()
            .putLong(MeasurementPreferences.TRIGGER_TIMESTAMP_PREFIX + this.trigger.source, this.trigger.timestamp).apply();
   }

   /** Retried after 2 s, then 4 s; after the third attempt the trigger is dropped and the rest go on. */
   public void fail(Throwable error) {
      ConsentManager manager = this.consentManager;
      manager.runtime.logger.error.logWithArgs("Failed to register trigger URI. uri, error", this.trigger.uri, error);
      manager.registrationInProgress = false;
      if (manager.registrationAttempt < 3) {
         if (manager.triggerTask == null) {
            manager.triggerTask = new DelayedTask(manager, manager.runtime, 0);
         }

         // The shift uses the value from before the increment. Attempt 1 waits 1000 << 1 = 2000 ms
         // and becomes 2, then attempt 2 waits 4000 ms.
         manager.triggerTask.schedule(1000L << manager.registrationAttempt++);
      } else {
         manager.getPendingTriggers().remove(this.trigger);
         // Reset to 1 so the next trigger starts again with the 2-second delay.
         manager.registrationAttempt = 1;
         manager.processTriggers();
      }
   }

   @Override
   public String toString() {
      return "UploadRequest{" + this.trigger.uri + "}";
   }
}
