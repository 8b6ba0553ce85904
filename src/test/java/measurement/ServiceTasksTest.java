package measurement;

import static org.junit.Assert.*;

import app.task.TaskRunnable;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServiceTasksTest {
   private final RemoteService remote = new RemoteService();
   private MeasurementRuntime rt;
   private ScreenTrackingService s;
   private String pkg;

   @Before
   public void start() throws Exception {
      rt = OnQueue.start();
      s = rt.screenService;
      s.service = new ScreenEventSender(remote);
      pkg = rt.context.getPackageName();
   }

   private void run(Runnable task) {
      try {
         OnQueue.run(rt, task);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   private void put(String app, String v) {
      run(new TaskRunnable(new SessionStarter(new EventProcessor(rt)), new EventRecord(app, "k", v)));
   }

   @Test
   public void uploadsOnce() {
      put(pkg, "a");
      var u = new BatchUploader(rt);
      u.lastUpload = 1L;
      var t = new TaskRunnable(u, new ConsentTask(rt));
      t.run();
      put(pkg, "b");
      t.run();
      run(() -> { });
      assertEquals(List.of(List.of(4, pkg, "k", "a")), remote.calls);
   }

   @Test
   public void referrerNullIsLogged() {
      var c = new InstallReferrerClient(rt.metadata, pkg);
      assertThrows(IllegalStateException.class, () -> OnQueue.run(rt, new TaskRunnable(c, r -> pkg.equals(r.getString("package_name")) ? null : r, c)));
      assertTrue(ShadowLog.getLogs().toString().contains("null response"));
   }

   @Test
   public void storesOrDeletes() {
      put(pkg, "a");
      put("x", "a");
      assertEquals(Set.of(pkg + "/k"), rt.eventStore.records.keySet());
      put(pkg, null);
      assertTrue(rt.eventStore.records.isEmpty());
   }

   @Test
   public void sendsScreen() {
      run(new TaskRunnable(s, new ScreenEventParams(7L, "H", "M")));
      run(new TaskRunnable(s, (ScreenEventParams)null));
      assertEquals(List.of(List.of(1, 7L, "H", "M", pkg), Arrays.asList(1, 0L, null, null, pkg)), remote.calls);
   }

   @Test
   public void disconnects() {
      new ServiceConnector(s).onServiceDisconnected(null);
      run(() -> { });
      assertNull(s.service);
   }

   @Test
   public void retriesOrFails() {
      new ServiceConnector(s).fail(7777);
      new ServiceConnector(s).fail(7777);
      run(() -> { });
      var q = ((ScheduledThreadPoolExecutor)s.reconnectExecutor).getQueue();
      assertTrue(s.service == null && q.size() == 2 && ((Delayed)q.peek()).getDelay(TimeUnit.SECONDS) > 0);
      ((Runnable)q.peek()).run();
      run(() -> { });
      assertEquals(1, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
      new ServiceConnector(s).fail(1);
      run(() -> { });
      assertTrue(ShadowLog.getLogs().toString().contains("Failed to connect"));
   }

   @Test
   public void jobRunsLast() {
      var p = new EventProcessor(rt);
      var ran = new StringBuilder();
      p.pendingTasks = new ArrayList<>(List.of(() -> ran.append("a")));
      run(new TaskRunnable(17, p, (Runnable)() -> ran.append("b")));
      assertEquals("ab", ran.toString());
   }

   @Test
   public void jobFinishes() throws Exception {
      var j = Robolectric.setupService(JobServiceHelper.class);
      j.onStartJob(null);
      OnQueue.run(j.runtime, () -> { });
      assertTrue(Shadows.shadowOf(j).getIsJobFinished());
   }
}
