/*
 * Keeps the runtime's persisted state in the single SharedPreferences held in prefs: consent
 * settings, the deferred-collection flag, session activity and per-source trigger timestamps are
 * read and written straight through it. The ReasonBuilder, FirstOpenStore and StoredFlag fields
 * each bind one key to this object, so they work only once prefs is set. Writes use apply, so they
 * return before the data reaches disk.
 */
package measurement;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import java.util.Map;
import monitor.HealthMonitorSetup;
import text.ReasonBuilder;

/** The runtime's stored state, in "com.google.android.gms.measurement.prefs" (opened by kind 6). */
public final class MeasurementPreferences extends RuntimeComponent {
   /**
    * 30 minutes in milliseconds: 30 × 60 × 1000.
    */
   private static final long SESSION_TIMEOUT_MS = 1800000L;
   /** Followed by the source: the timestamp of the last trigger registered from it. */
   public static final String TRIGGER_TIMESTAMP_PREFIX = "trigger_timestamp:";
   /**
    * Read directly by every getter and writer here and never assigned in this class, so it must be
    * set before any of them runs.
    */
   public SharedPreferences prefs;
   public boolean hasBeenOpened;
   public HealthMonitorSetup healthMonitor;
   public final FirstOpenStore firstOpen = new FirstOpenStore(this, "first_open_time");
   public final FirstOpenStore sessionId = new FirstOpenStore(this, "session_id");
   public final ReasonBuilder instanceIdPref = new ReasonBuilder(this, "app_instance_id");
   public final ReasonBuilder rolloutsPref = new ReasonBuilder(this, "feature_rollouts");
   public final ReasonBuilder storedSetting = new ReasonBuilder(this, "service_setting");
   public final ReasonBuilder pendingValue = new ReasonBuilder(this, "pending_value");
   public final StoredFlag startupFlag = new StoredFlag("startup_complete");

   MeasurementPreferences(MeasurementRuntime runtime) {
      super(runtime);
   }

   public SharedPreferences getPreferences() {
      return this.prefs;
   }

   public SharedPreferences getDefaultPreferences() {
      return PreferenceManager.getDefaultSharedPreferences(this.runtime.context);
   }

   public ConsentSettings getConsentSettings() {
      // With nothing stored, the settings are built from a null string and source 100.
      return ConsentSettings.fromStored(this.prefs.getString("consent_settings", null), this.prefs.getInt("consent_source", 100));
   }

   public void setDeferredAnalyticsCollection(boolean deferred) {
      this.prefs.edit().putBoolean("deferred_analytics_collection", deferred).apply();
   }

   /** True when the last session activity ("session_last_active") is more than 30 minutes before now. */
   public boolean hasSessionTimedOut(long now) {
      // The comparison is strict: last active at 1,000,000 and now at 2,800,000 differ by exactly
      // 1,800,000, which is not a timeout. A missing key counts as 0.
      return now - this.prefs.getLong("session_last_active", 0L) > SESSION_TIMEOUT_MS;
   }

   /** The last stored trigger timestamp of each source. */
   public SparseArray<Long> getTriggerTimestamps() {
      SparseArray<Long> timestamps = new SparseArray<>();
      for (Map.Entry<String, ?> entry : this.prefs.getAll().entrySet()) {
         if (entry.getKey().startsWith(TRIGGER_TIMESTAMP_PREFIX)) {
            // The suffix must parse as an int and the value must be a Long, as
            // UploadRequest.clearPending writes it; anything else makes the parse or the cast
            // throw.
            timestamps.put(Integer.parseInt(entry.getKey().substring(TRIGGER_TIMESTAMP_PREFIX.length())), (Long)entry.getValue());
         }
      }

      return timestamps;
   }

   public final class StoredFlag {
      private final String key;

      StoredFlag(String key) {
         this.key = key;
      }

      public void setValue(boolean value) {
         MeasurementPreferences.this.prefs.edit().putBoolean(this.key, value).apply();
      }
   }
}
