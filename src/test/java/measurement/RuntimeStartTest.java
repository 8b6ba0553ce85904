package measurement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import app.task.TaskRunnable;
import config.ReferrerParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RuntimeStartTest {
   private final Application app = RuntimeEnvironment.getApplication();
   private final SharedPreferences prefs = this.app.getSharedPreferences("com.google.android.gms.measurement.prefs", 0);

   @Test
   public void startsRuntimeWithIdentityAndStoredState() throws Exception {
      PackageInfo info = shadowOf(this.app.getPackageManager()).getInternalMutablePackageInfo(this.app.getPackageName());
      info.versionName = "2.1";
      info.versionCode = 21;
      info.applicationInfo.nonLocalizedLabel = "Demo";
      MeasurementRuntime runtime = OnQueue.start();
      MeasurementMetadata identity = runtime.metadata;
      assertEquals("org.robolectric.default manual_install 2.1 21 Demo ", identity.packageName + " " + identity.installerPackage
            + " " + identity.versionName + " " + identity.versionCode + " " + identity.appName + " " + identity.googleAppId);
      assertTrue(runtime.ready);
      assertNotEquals(0L, runtime.utils.randomId.get());
      assertFalse(runtime.preferences.hasBeenOpened);
      assertTrue(this.prefs.getBoolean("has_been_opened", false));
      assertEquals(runtime.installTime, this.prefs.getLong("first_open_time", 0L));
      assertTrue(this.prefs.getBoolean("startup_complete", false));
      assertEquals(3600000L, runtime.preferences.healthMonitor.interval);
      assertNotNull(runtime.consent.tcfListener);
      // API 35 takes trigger URIs: their fetch is scheduled and the receiver registered, but no
      // upload job without the upload service
      assertNotNull(runtime.consent.triggerTask);
      assertTrue(shadowOf(this.app).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof TriggerReceiver));
      assertTrue(this.app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
      String logs = logs();
      assertTrue(logs.contains("App is missing INTERNET permission"));
      assertTrue(logs.contains("AppMeasurementReceiver not registered/enabled"));
      assertFalse(logs.contains("Not all components initialized"));
   }

   @Test
   public void secondStartIsRefusedAndLaterLaunchesAreNotFirst() throws Exception {
      MeasurementRuntime runtime = OnQueue.start();
      Exception e = assertThrows(IllegalStateException.class, () -> OnQueue.run(runtime, new TaskRunnable(runtime, new ReferrerParams())));
      assertEquals("Can't initialize twice", e.getMessage());
      assertTrue(OnQueue.start().preferences.hasBeenOpened);
   }

   @Test
   public void changedGoogleAppIdClearsPrefsButKeepsMeasurementEnabled() throws Exception {
      this.allowUpload();
      this.prefs.edit().putString("gmp_app_id", "1:old").putBoolean("measurement_enabled", false)
            .putString("app_instance_id", "i1").putString("other", "x").commit();
      Resources base = this.app.getResources();
      Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
         @Override
         public int getIdentifier(String name, String type, String resourcePackage) {
            return name.equals("google_app_id") ? 0x7f0f0001 : super.getIdentifier(name, type, resourcePackage);
         }

         @Override
         public String getString(int id) {
            return id == 0x7f0f0001 ? "1:new" : super.getString(id);
         }
      };
      MeasurementRuntime runtime = new MeasurementRuntime(new ContextWrapper(this.app) {
         @Override
         public ContextWrapper getApplicationContext() {
            return this;
         }

         @Override
         public Resources getResources() {
            return resources;
         }
      });
      OnQueue.run(runtime, new TaskRunnable(runtime, new ReferrerParams()));
      assertEquals("1:new", runtime.metadata.googleAppId);
      assertEquals("1:new", this.prefs.getString("gmp_app_id", null));
      assertFalse(this.prefs.getBoolean("measurement_enabled", true));
      assertFalse(this.prefs.contains("other") || this.prefs.contains("app_instance_id"));
      assertEquals(runtime.installTime, this.prefs.getLong("first_open_time", 0L));
      // With the upload service declared the client is eligible and the upload job is scheduled
      ComponentName service = this.app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService();
      assertEquals(JobServiceHelper.class.getName(), service.getClassName());
   }

   @Test
   public void manifestConsentDefaultsAreStoredAndDropTheInstanceId() throws Exception {
      this.allowUpload();
      Bundle metadata = new Bundle();
      metadata.putBoolean("google_analytics_default_allow_analytics_storage", false);
      metadata.putBoolean("google_analytics_default_allow_ad_user_data", true);
      metadata.putBoolean("google_analytics_tcf_data_enabled", false);
      shadowOf(this.app.getPackageManager()).getInternalMutablePackageInfo(this.app.getPackageName()).applicationInfo.metaData = metadata;
      this.prefs.edit().putString("app_instance_id", "i1").commit();
      MeasurementRuntime runtime = OnQueue.start();
      OnQueue.run(runtime, () -> { });
      assertEquals(-10, this.prefs.getInt("consent_source", 100));
      assertFalse(runtime.preferences.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE));
      assertEquals(-10, DmaConsentSettings.parse(this.prefs.getString("dma_consent_settings", null)).source);
      assertFalse(this.prefs.contains("app_instance_id"));
      assertNull(runtime.consent.tcfListener);
   }

   private void allowUpload() {
      shadowOf(this.app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
      shadowOf(this.app.getPackageManager()).addReceiverIfNotPresent(new ComponentName(this.app, TriggerReceiver.class));
      shadowOf(this.app.getPackageManager()).addServiceIfNotPresent(new ComponentName(this.app, JobServiceHelper.class));
   }

   private static String logs() {
      return String.join("\n", ShadowLog.getLogsForTag("FA").stream().map(log -> log.msg).toList());
   }
}
