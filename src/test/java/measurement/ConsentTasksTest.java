package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import androidx.privacysandbox.ads.adservices.java.measurement.MeasurementManagerFutures;
import app.task.TaskRunnable;
import com.google.android.gms.internal.measurement.zzcu;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import future.ServiceFuture;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import upload.UploadRequest;

@RunWith(RobolectricTestRunner.class)
public class ConsentTasksTest {
   private MeasurementRuntime runtime;
   private ConsentManager consent;
   private SharedPreferences prefs;

   @Before
   public void start() throws Exception {
      this.runtime = OnQueue.start();
      this.consent = this.runtime.consent;
      this.prefs = this.runtime.preferences.getPreferences();
   }

   @Test
   public void sessionIdReachesReceiverOnlyWithAnalyticsConsent() throws Exception {
      this.prefs.edit().putLong("session_id", 42L).putLong("session_last_active", System.currentTimeMillis()).commit();
      List<Bundle> results = new ArrayList<>();
      this.run(new TaskRunnable(this.consent, (zzcu)results::add));
      this.run(() -> this.consent.setConsent(new ConsentSettings(analyticsDenied(), 0), false));
      this.run(new TaskRunnable(this.consent, (zzcu)results::add));
      assertEquals(42L, results.get(0).getLong("value"));
      assertNull(results.get(1));
      this.run(new TaskRunnable(this.consent, (zzcu)result -> { throw new RemoteException("gone"); }));
      assertTrue(logged("getSessionId failed with exception: android.os.RemoteException: gone"));
   }

   @Test
   public void measurementEnabledIsStoredAndCollectionFollows() throws Exception {
      this.run(new TaskRunnable(this.consent, Boolean.FALSE));
      assertFalse(this.prefs.getBoolean("measurement_enabled", true) || this.runtime.isCollectionEnabled());
      this.run(new TaskRunnable(this.consent, Boolean.TRUE));
      assertTrue(this.runtime.isCollectionEnabled());
   }

   @Test
   public void dmaConsentIsStoredThenServiceGetsInfoOrChecksConsent() throws Exception {
      RemoteService remote = new RemoteService();
      shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("a", "Remote"), remote);
      DmaConsentSettings settings = new DmaConsentSettings(Boolean.TRUE, 20, true, "1");
      this.run(() -> this.consent.setDmaConsent(settings, true));
      this.run(() -> { });
      shadowOf(Looper.getMainLooper()).idle();
      this.run(() -> this.consent.setDmaConsent(settings, false));
      assertEquals(settings.serialized, this.prefs.getString("dma_consent_settings", null));
      String pkg = RuntimeEnvironment.getApplication().getPackageName();
      assertEquals(Arrays.asList(Arrays.asList(2, pkg, "", null), Arrays.asList(3, 1)), remote.calls);
   }

   @Test
   public void lowerPrecedenceSourcesAreDropped() throws Exception {
      this.consent.instanceId.set("i1");
      this.run(() -> {
         this.consent.setConsent(new ConsentSettings(analyticsDenied(), 20), true);
         this.consent.setConsent(new ConsentSettings(30), true);
         this.consent.setDmaConsent(new DmaConsentSettings(Boolean.FALSE, 20, null, null), false);
         this.consent.setDmaConsent(new DmaConsentSettings(Boolean.TRUE, 30, null, null), false);
      });
      assertEquals(20, this.runtime.preferences.getConsentSettings().source);
      assertFalse(this.runtime.isCollectionEnabled());
      assertNull(this.consent.instanceId.get());
      assertEquals(20, DmaConsentSettings.parse(this.prefs.getString("dma_consent_settings", null)).source);
      assertTrue(logged("Lower precedence consent source ignored, proposed source: 30"));
   }

   @Test
   public void interceptorIsSetOnlyOnce() throws Exception {
      AppMeasurementDynamiteService service = new AppMeasurementDynamiteService();
      service.a = this.runtime;
      EventInterceptor first = new EventInterceptor() { };
      this.run(new TaskRunnable(service, first));
      this.run(new TaskRunnable(service, first));
      Exception e = assertThrows(IllegalStateException.class, () -> this.run(new TaskRunnable(service, new EventInterceptor() { })));
      assertEquals("EventInterceptor already set.", e.getMessage());
      assertSame(first, this.consent.interceptor);
   }

   @Test
   public void newerTriggersAreRegisteredAndTheirTimestampsStored() throws Exception {
      this.prefs.edit().putLong("trigger_timestamp:1", 100L).commit();
      this.run(new TaskRunnable(12, this.consent, Arrays.asList(new TriggerUri("https://a.test/old", 1, 100L),
            new TriggerUri("https://a.test/new", 1, 200L), new TriggerUri("https://b.test/t", 2, 5L))));
      this.drain();
      List<Uri> registered = MeasurementManagerFutures.registered;
      assertFalse(registered.contains(Uri.parse("https://a.test/old")));
      assertTrue(registered.containsAll(Arrays.asList(Uri.parse("https://a.test/new"), Uri.parse("https://b.test/t"))));
      assertEquals(200L, this.prefs.getLong("trigger_timestamp:1", 0L));
      assertEquals(5L, this.prefs.getLong("trigger_timestamp:2", 0L));
      assertTrue(this.consent.getPendingTriggers().isEmpty() && !this.consent.registrationInProgress);
      assertTrue(logged("Successfully registered trigger URI: https://b.test/t"));
   }

   @Test
   public void failedRegistrationIsRetriedLater() throws Exception {
      TriggerUri trigger = new TriggerUri("https://a.test/retry", 3, 7L);
      ServiceFuture future = new ServiceFuture();
      future.completeExceptionally(new IllegalStateException("refused"));
      this.run(() -> this.consent.getPendingTriggers().add(trigger));
      this.run(new TaskRunnable(20, future, new UploadRequest(this.consent, trigger)));
      assertTrue(logged("Failed to register trigger URI. uri, error: https://a.test/retry, java.lang.IllegalStateException: refused"));
      assertEquals(2, this.consent.registrationAttempt);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
      this.drain();
      assertTrue(MeasurementManagerFutures.registered.contains(Uri.parse("https://a.test/retry")));
      assertEquals(7L, this.prefs.getLong("trigger_timestamp:3", 0L));
   }

   @Test
   public void overrideIdChangeIsSeenOnlyOverAnEarlierId() throws Exception {
      this.consent.instanceId.set("i1");
      this.run(new TaskRunnable(13, this.consent, "o1"));
      this.run(new TaskRunnable(13, this.consent, "o1"));
      assertEquals("i1", this.consent.instanceId.get());
      this.run(new TaskRunnable(13, this.consent, null));
      assertNull(this.consent.instanceId.get());
   }

   private void run(Runnable task) throws Exception {
      OnQueue.run(this.runtime, task);
   }

   /** Lets handed-on registrations and their kind-20 results run. */
   private void drain() throws Exception {
      for (int i = 0; i < 4; i++) {
         this.run(() -> { });
      }
   }

   private static EnumMap<ConsentType, ConsentState> analyticsDenied() {
      EnumMap<ConsentType, ConsentState> map = new EnumMap<>(ConsentType.class);
      map.put(ConsentType.ANALYTICS_STORAGE, ConsentState.DENIED);
      return map;
   }

   private static boolean logged(String message) {
      return ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.equals(message));
   }
}
