/*
 * Robolectric tests of consent TaskRunnables on a freshly started MeasurementRuntime. Each task is
 * posted to the runtime's task queue and awaited through OnQueue. Results are read mostly from the
 * runtime's shared preferences, the consent manager and a RemoteService recorder.
 */
package measurement;

import static org.junit.Assert.*;

import android.content.*;
import android.os.*;
import app.task.TaskRunnable;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import java.util.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@org.junit.runner.RunWith(RobolectricTestRunner.class)
public class ConsentTasksTest {
   MeasurementRuntime runtime;
   ConsentManager consent;
   SharedPreferences prefs;

   @Before
   public void start() throws Exception {
      runtime = OnQueue.start();
      consent = runtime.consent;
      prefs = runtime.preferences.getPreferences();
   }

   @Test
   public void sessionIdNeedsConsent() {
      prefs.edit().putLong("session_id", 42).putLong("session_last_active", System.currentTimeMillis()).commit();
      var received = new ArrayList<Bundle>();
      run(new TaskRunnable(consent, received::add));
      // Once consent_settings holds this stored value, the same request must deliver null instead
      // of the id.
      prefs.edit().putString("consent_settings", "02").commit();
      run(new TaskRunnable(consent, received::add));
      assertEquals(42, received.get(0).getLong("value"));
      assertNull(received.get(1));
   }

   @Test
   public void disablesMeasurement() {
      run(new TaskRunnable(consent, false));
      assertFalse(runtime.isCollectionEnabled());
   }

   @Test
   public void dmaConsentByPrecedence() {
      var remote = new RemoteService();
      // Connects service bindings to this recorder, so the remote calls can be read from it.
      Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, remote);
      var settings = new DmaConsentSettings(true, 20, null, null);
      run(new TaskRunnable(consent, settings));
      ShadowLooper.idleMainLooper();
      run(new TaskRunnable(consent, settings));
      run(new TaskRunnable(consent, new DmaConsentSettings(false, 30, null, null)));
      assertEquals(settings.serialized, prefs.getString("dma_consent_settings", null));
      // Arrays.asList is used because List.of rejects null elements. The three runs yield only
      // these two calls.
      assertEquals(List.of(Arrays.asList(2, runtime.context.getPackageName(), "", null), List.of(3, 1)), remote.calls);
   }

   @Test
   public void interceptorSetOnce() {
      var service = new AppMeasurementDynamiteService();
      service.runtime = runtime;
      var interceptor = new EventInterceptor() { };
      run(new TaskRunnable(service, interceptor));
      run(new TaskRunnable(service, interceptor));
      // Uses OnQueue.run directly so the IllegalStateException arrives unwrapped. Repeating the
      // same interceptor passes, but a different one is refused.
      assertThrows(IllegalStateException.class, () -> OnQueue.run(runtime, new TaskRunnable(service, new EventInterceptor() { })));
   }

   @Test
   public void newerTriggersRegister() {
      prefs.edit().putLong("trigger_timestamp:1", 100).commit();
      // For key 1, a's 200 is newer than the stored 100 and replaces it, and b's 50 must not lower
      // it. Key 2 gets c's 5.
      run(new TaskRunnable(12, consent, List.of(new TriggerUri("a", 1, 200), new TriggerUri("b", 1, 50), new TriggerUri("c", 2, 5))));
      // Each empty task waits for everything posted ahead of it, which lets follow-up work finish.
      run(() -> { });
      run(() -> { });
      assertEquals(200, prefs.getLong("trigger_timestamp:1", 0));
      assertEquals(5, prefs.getLong("trigger_timestamp:2", 0));
   }

   @Test
   public void failedTriggerLogsCause() {
      var result = new future.ServiceFuture();
      var failure = new IllegalStateException();
      result.completeExceptionally(failure);
      run(new TaskRunnable(20, result, new upload.UploadRequest(consent, new TriggerUri("a", 3, 7))));
      assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith(", " + failure)));
   }

   @Test
   public void overrideIdChange() {
      consent.instanceId.set("i");
      run(new TaskRunnable(13, consent, "o"));
      // Setting the override to "o" twice keeps the instance id. Setting it to null clears the id.
      run(new TaskRunnable(13, consent, "o"));
      assertEquals("i", consent.instanceId.get());
      run(new TaskRunnable(13, consent, null));
      assertNull(consent.instanceId.get());
   }

   /**
    * Rethrows any failure as AssertionError, so tests need no throws clause.
    */
   void run(Runnable task) {
      try {
         OnQueue.run(runtime, task);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }
}
