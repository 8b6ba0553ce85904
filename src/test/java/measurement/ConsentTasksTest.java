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
   MeasurementRuntime rt;
   ConsentManager c;
   SharedPreferences p;

   @Before
   public void start() throws Exception {
      rt = OnQueue.start();
      c = rt.consent;
      p = rt.preferences.getPreferences();
   }

   @Test
   public void sessionIdNeedsConsent() {
      p.edit().putLong("session_id", 42).putLong("session_last_active", System.currentTimeMillis()).commit();
      var r = new ArrayList<Bundle>();
      run(new TaskRunnable(c, r::add));
      p.edit().putString("consent_settings", "02").commit();
      run(new TaskRunnable(c, r::add));
      assertEquals(42, r.get(0).getLong("value"));
      assertNull(r.get(1));
   }

   @Test
   public void disablesMeasurement() {
      run(new TaskRunnable(c, false));
      assertFalse(rt.isCollectionEnabled());
   }

   @Test
   public void dmaConsentByPrecedence() {
      var r = new RemoteService();
      Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, r);
      var s = new DmaConsentSettings(true, 20, null, null);
      run(new TaskRunnable(c, s));
      ShadowLooper.idleMainLooper();
      run(new TaskRunnable(c, s));
      run(new TaskRunnable(c, new DmaConsentSettings(false, 30, null, null)));
      assertEquals(s.serialized, p.getString("dma_consent_settings", null));
      assertEquals(List.of(Arrays.asList(2, rt.context.getPackageName(), "", null), List.of(3, 1)), r.calls);
   }

   @Test
   public void interceptorSetOnce() {
      var s = new AppMeasurementDynamiteService();
      s.runtime = rt;
      var i = new EventInterceptor() { };
      run(new TaskRunnable(s, i));
      run(new TaskRunnable(s, i));
      assertThrows(IllegalStateException.class, () -> OnQueue.run(rt, new TaskRunnable(s, new EventInterceptor() { })));
   }

   @Test
   public void newerTriggersRegister() {
      p.edit().putLong("trigger_timestamp:1", 100).commit();
      run(new TaskRunnable(12, c, List.of(new TriggerUri("a", 1, 200), new TriggerUri("b", 1, 50), new TriggerUri("c", 2, 5))));
      run(() -> { });
      run(() -> { });
      assertEquals(200, p.getLong("trigger_timestamp:1", 0));
      assertEquals(5, p.getLong("trigger_timestamp:2", 0));
   }

   @Test
   public void failedTriggerLogsCause() {
      var f = new future.ServiceFuture();
      var e = new IllegalStateException();
      f.completeExceptionally(e);
      run(new TaskRunnable(20, f, new upload.UploadRequest(c, new TriggerUri("a", 3, 7))));
      assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith(", " + e)));
   }

   @Test
   public void overrideIdChange() {
      c.instanceId.set("i");
      run(new TaskRunnable(13, c, "o"));
      run(new TaskRunnable(13, c, "o"));
      assertEquals("i", c.instanceId.get());
      run(new TaskRunnable(13, c, null));
      assertNull(c.instanceId.get());
   }

   void run(Runnable task) {
      try {
         OnQueue.run(rt, task);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }
}
