/*
 * Robolectric tests of MeasurementRuntime initialization, run on its task queue through OnQueue
 * with empty referrer params. They check the job scheduled at start, app metadata and first-open
 * preferences, and the refusal of a second start. They also check the preference reset on a new
 * app id and consent taken from manifest meta-data.
 */
package measurement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.res.Resources;
import org.junit.*;
import org.robolectric.*;

@org.junit.runner.RunWith(RobolectricTestRunner.class)
public class RuntimeStartTest {
   ContextWrapper app = RuntimeEnvironment.getApplication();
   SharedPreferences prefs = app.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
   /**
    * Robolectric's mutable package info, so the label and meta-data set here are seen when the
    * runtime starts.
    */
   android.content.pm.ApplicationInfo appInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;

   @Test
   public void start() throws Exception {
      appInfo.nonLocalizedLabel = "Demo";
      // Declares the job service in the package so that start can schedule its single job.
      shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, JobServiceHelper.class));
      var runtime = OnQueue.start();
      assertEquals(1, app.getSystemService(android.app.job.JobScheduler.class).getAllPendingJobs().size());
      var metadata = runtime.metadata;
      assertEquals("org.robolectric.default manual_install Demo", metadata.packageName + " " + metadata.installerPackage + " " + metadata.appName + metadata.googleAppId);
      assertTrue(runtime.ready && !runtime.preferences.hasBeenOpened && prefs.getBoolean("has_been_opened", false) && prefs.getBoolean("startup_complete", false));
      assertEquals(runtime.installTime, prefs.getLong("first_open_time", 0));
      // A second runtime reads has_been_opened from the same preferences, so it no longer counts
      // as a first open.
      assertTrue(OnQueue.start().preferences.hasBeenOpened);
   }

   @Test
   public void twice() throws Exception {
      var runtime = OnQueue.start();
      assertEquals("Can't initialize twice", assertThrows(IllegalStateException.class, () -> run(runtime)).getMessage());
   }

   @Test
   public void newAppId() throws Exception {
      shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
      // Stores an old app id, collection turned off and an unrelated key x. The new id must remove
      // x yet keep measurement_enabled false.
      prefs.edit().putString("gmp_app_id", "1:old").putBoolean("measurement_enabled", false).putString("x", "x").commit();
      var resources = new Resources(app.getAssets(), null, null) {
         @Override
         public int getIdentifier(String name, String type, String pkg) {
            // Every string lookup finds id 1. Other types get 0, which Android treats as not
            // found.
            return type.equals("string") ? 1 : 0;
         }

         @Override
         public String getString(int id) {
            return "1:new";
         }
      };
      run(new MeasurementRuntime(new ContextWrapper(app) {
         @Override
         public Context getApplicationContext() {
            // Returning itself keeps the overridden resources in use wherever the runtime asks for
            // the application context.
            return this;
         }

         @Override
         public Resources getResources() {
            return resources;
         }

         @Override
         public boolean isRestricted() {
            return true;
         }
      }));
      assertEquals("1:new", prefs.getString("gmp_app_id", null));
      assertFalse(prefs.getBoolean("measurement_enabled", true) || prefs.contains("x"));
   }

   @Test
   public void manifest() throws Exception {
      (appInfo.metaData = new android.os.Bundle()).putBoolean("google_analytics_default_allow_analytics_storage", false);
      OnQueue.start();
      assertEquals(-10, prefs.getInt("consent_source", 0));
   }

   static void run(MeasurementRuntime runtime) throws Exception {
      OnQueue.run(runtime, new app.task.TaskRunnable(runtime, new config.ReferrerParams()));
   }
}
