/*
 * Owns the runtime's consent state and the registration of trigger URIs; most entry points first
 * call checkOnWorkerThread. Consent settings, their source and the measurement choice are kept in
 * shared preferences, and the instance id is held in memory. Triggers register one at a time:
 * registrationInProgress stays set after a start, and the outcome reaches the task queue as a kind
 * 20 TaskRunnable. Two DelayedTasks drive the TCF check and the trigger processing.
 */
package measurement;

import android.content.SharedPreferences;
import android.net.Uri;
import androidx.privacysandbox.ads.adservices.java.measurement.MeasurementManagerFutures;
import app.task.TaskRunnable;
import future.ServiceFuture;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import upload.UploadRequest;

public final class ConsentManager extends RuntimeComponent {
   public final ConsentCoordinator coordinator;
   /**
    * An AtomicReference, so a clear made on the worker is visible to readers on other threads.
    */
   public final AtomicReference<String> instanceId = new AtomicReference<>();
   public InterceptorHolder interceptor;
   public ConsentListener tcfListener;
   public DelayedTask tcfTask;
   public DelayedTask triggerTask;
   public boolean registrationInProgress;
   public int registrationAttempt = 1;
   /**
    * getPendingTriggers returns this list itself, not a copy, so triggers added through it are
    * what processTriggers reads, head first.
    */
   private final List<TriggerUri> pendingTriggers = new ArrayList<>();

   public ConsentManager(MeasurementRuntime runtime) {
      super(runtime);
      this.coordinator = new ConsentCoordinator(runtime);
   }

   public List<TriggerUri> getPendingTriggers() {
      return this.pendingTriggers;
   }

   /** Registers the first pending trigger, one at a time; kind 20 takes the result. */
   public void processTriggers() {
      this.checkOnWorkerThread();
      // A call made while a registration is outstanding returns here, which keeps at most one
      // registration in flight.
      if (this.registrationInProgress || this.pendingTriggers.isEmpty()) {
         return;
      }

      TriggerUri trigger = this.pendingTriggers.get(0);
      this.registrationInProgress = true;
      ServiceFuture future = new ServiceFuture();
      // whenComplete may run on whichever thread completes the future, so the outcome is posted
      // back to the task queue instead of being handled there.
      future.whenComplete((result, error) -> this.runtime.taskQueue.post(new TaskRunnable(20, future, new UploadRequest(this, trigger))));
      MeasurementManagerFutures.registerTrigger(Uri.parse(trigger.uri), future);
   }

   /** Stored unless the stored source has precedence; apply also applies it. */
   public void setConsent(ConsentSettings settings, boolean apply) {
      this.checkOnWorkerThread();
      SharedPreferences prefs = this.runtime.preferences.getPreferences();
      // With nothing saved, the stored source reads 100, so any source up to 100 wins at first;
      // once 20 is stored, 30 is rejected but 20 or 10 is accepted.
      if (!ConsentSettings.canOverride(settings.source, prefs.getInt("consent_source", 100))) {
         this.runtime.logger.info.logWithArg(settings.source, "Lower precedence consent source ignored, proposed source");
         return;
      }

      prefs.edit().putString("consent_settings", settings.serialize()).putInt("consent_source", settings.source).apply();
      if (apply) {
         this.applyConsent(settings);
      }
   }

   /** Without analytics storage consent the instance id is dropped. */
   public void applyConsent(ConsentSettings settings) {
      this.checkOnWorkerThread();
      if (!settings.isGranted(ConsentType.ANALYTICS_STORAGE)) {
         this.instanceId.set(null);
      }
   }

   /** Kind 10 takes the settings: posted to the task queue when async, else run now. */
   public void setDmaConsent(DmaConsentSettings settings, boolean async) {
      TaskRunnable task = new TaskRunnable(this, settings);
      if (async) {
         this.runtime.taskQueue.post(task);
      } else {
         task.run();
      }
   }

   /** null removes the stored choice; notify announces an enabled collection. */
   public void setMeasurementEnabled(Boolean enabled, boolean notify) {
      this.checkOnWorkerThread();
      SharedPreferences.Editor editor = this.runtime.preferences.getPreferences().edit();
      if (enabled == null) {
         editor.remove("measurement_enabled");
      } else {
         editor.putBoolean("measurement_enabled", enabled);
      }

      editor.apply();
      if (notify && this.runtime.isCollectionEnabled()) {
         this.onCollectionEnabled();
      }
   }

   public void onCollectionEnabled() {
      this.runtime.logger.debug.log("Measurement collection enabled");
   }

   /** TCF data (source 20): ad user data is granted where the GDPR does not apply, else with consent to purpose 1. */
   public void checkTcfData() {
      this.checkOnWorkerThread();
      SharedPreferences tcf = this.runtime.preferences.getDefaultPreferences();
      if (tcf.contains("IABTCF_gdprApplies")) {
         boolean gdprApplies = tcf.getInt("IABTCF_gdprApplies", 0) == 1;
         // Example: gdprApplies 1 with purposes "1011" grants ad user data, "0111" or "" denies
         // it, and gdprApplies 0 grants it whatever the purposes are.
         String purposes = tcf.getString("IABTCF_PurposeConsents", "");
         // Runs at once instead of being posted, since this method already runs on the worker.
         this.setDmaConsent(new DmaConsentSettings(!gdprApplies || purposes.startsWith("1"), 20, gdprApplies, purposes), false);
      }
   }
}
