/*
 * Runtime component holding the app's identity. The two version numbers are fixed at construction;
 * the other fields are public and mutable, assigned later and read directly or through two
 * getters.
 */
package measurement;

import java.util.List;

/** The app's identity, filled in by kind 6. */
public final class MeasurementMetadata extends RuntimeComponent {
   public final long sdkVersion;
   public final long dynamiteVersion;
   public String packageName;
   public String installerPackage;
   public String versionName;
   public int versionCode;
   public String appName;
   public long installTimestamp;
   public String googleAppId;
   public List<String> safelistedEvents;
   public int contextCheck;
   public String overrideId;

   public MeasurementMetadata(MeasurementRuntime runtime, long sdkVersion, long dynamiteVersion) {
      super(runtime);
      this.sdkVersion = sdkVersion;
      this.dynamiteVersion = dynamiteVersion;
   }

   public String getAppPackage() {
      return this.packageName;
   }

   public String getGoogleAppId() {
      return this.googleAppId;
   }

   /** A new override id starts over: the stored instance id no longer belongs to it. */
   public void onOverrideIdChanged() {
      // Both the stored preference and the consent manager's in-memory copy are cleared, so
      // neither still returns the old id.
      this.runtime.preferences.instanceIdPref.setValue(null);
      this.runtime.consent.instanceId.set(null);
   }
}
