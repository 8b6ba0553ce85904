/*
 * Turns the app's manifest meta-data into the settings the runtime asks for. Boolean values,
 * consent defaults and the deferred-collection check all go through getMetadataBundle, which
 * fetches the application info again on every call. Flag checks read a FlagConstants value
 * directly.
 */
package measurement;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import util.CommonUtils;

/** The app's measurement settings: manifest meta-data and flags. */
public final class MeasurementOptions extends RuntimeComponent {
   /** The app that logs debug events at once, or null. */
   public String debugPackage;

   MeasurementOptions(MeasurementRuntime runtime) {
      super(runtime);
   }

   public Bundle getMetadataBundle() {
      Context context = this.runtime.context;
      try {
         // metaData is null when the manifest declares no meta-data, so callers must handle null
         // from either path.
         return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      }
   }

   public Boolean getBooleanMetadata(String key) {
      Bundle metadata = this.getMetadataBundle();
      // Gives three results: null when there is no bundle or no key, else the stored boolean, and
      // a value that is not a boolean reads as false.
      return metadata != null && metadata.containsKey(key) ? metadata.getBoolean(key) : null;
   }

   public ConsentState getConsentDefault(String key, boolean defaultValue) {
      Bundle metadata = this.getMetadataBundle();
      if (metadata == null || !metadata.containsKey(key)) {
         return ConsentState.UNINITIALIZED;
      }

      // defaultValue counts only when the key holds a value that is not a boolean, because an
      // absent key has already returned UNINITIALIZED.
      return metadata.getBoolean(key, defaultValue) ? ConsentState.GRANTED : ConsentState.DENIED;
   }

   /** The measurement version this runtime reports. */
   public long getAppVersion() {
      return 130000L;
   }

   public boolean isEnabled(String appId, FlagConstants flag) {
      return (Boolean)flag.get(null);
   }

   /** Instant apps can't take the receiver and service, so they are not checked there. */
   public boolean skipsComponentCheck() {
      return CommonUtils.checkContext(this.runtime.context);
   }

   /** The manifest already says whether collection is on. */
   public boolean isDeferredCollectionConfigured() {
      // True whether the stored value is true or false; only a missing key gives false.
      return this.getBooleanMetadata("firebase_analytics_collection_enabled") != null;
   }
}
