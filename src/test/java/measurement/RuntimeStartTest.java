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
   SharedPreferences p = app.getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
   android.content.pm.ApplicationInfo ai = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;

   @Test
   public void start() throws Exception {
      ai.nonLocalizedLabel = "Demo";
      shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, JobServiceHelper.class));
      var r = OnQueue.start();
      assertEquals(1, app.getSystemService(android.app.job.JobScheduler.class).getAllPendingJobs().size());
      var m = r.metadata;
      assertEquals("org.robolectric.default manual_install Demo", m.packageName + " " + m.installerPackage + " " + m.appName + m.googleAppId);
      assertTrue(r.ready && !r.preferences.hasBeenOpened && p.getBoolean("has_been_opened", false) && p.getBoolean("startup_complete", false));
      assertEquals(r.installTime, p.getLong("first_open_time", 0));
      assertTrue(OnQueue.start().preferences.hasBeenOpened);
   }

   @Test
   public void twice() throws Exception {
      var r = OnQueue.start();
      assertEquals("Can't initialize twice", assertThrows(IllegalStateException.class, () -> run(r)).getMessage());
   }

   @Test
   public void newAppId() throws Exception {
      shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
      p.edit().putString("gmp_app_id", "1:old").putBoolean("measurement_enabled", false).putString("x", "x").commit();
      var res = new Resources(app.getAssets(), null, null) {
         @Override
         public int getIdentifier(String n, String t, String k) {
            return t.equals("string") ? 1 : 0;
         }

         @Override
         public String getString(int id) {
            return "1:new";
         }
      };
      run(new MeasurementRuntime(new ContextWrapper(app) {
         @Override
         public Context getApplicationContext() {
            return this;
         }

         @Override
         public Resources getResources() {
            return res;
         }

         @Override
         public boolean isRestricted() {
            return true;
         }
      }));
      assertEquals("1:new", p.getString("gmp_app_id", null));
      assertFalse(p.getBoolean("measurement_enabled", true) || p.contains("x"));
   }

   @Test
   public void manifest() throws Exception {
      (ai.metaData = new android.os.Bundle()).putBoolean("google_analytics_default_allow_analytics_storage", false);
      OnQueue.start();
      assertEquals(-10, p.getInt("consent_source", 0));
   }

   static void run(MeasurementRuntime r) throws Exception {
      OnQueue.run(r, new app.task.TaskRunnable(r, new config.ReferrerParams()));
   }
}
