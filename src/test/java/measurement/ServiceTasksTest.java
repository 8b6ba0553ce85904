/*
 * Robolectric tests of event storage, upload, install-referrer, screen-service and job tasks on a
 * started MeasurementRuntime. Remote calls go to a RemoteService recorder and are compared as
 * lists. Tasks are awaited through OnQueue, and an empty task waits for work queued before it.
 */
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
   private MeasurementRuntime runtime;
   private ScreenTrackingService screen;
   private String packageName;

   @Before
   public void start() throws Exception {
      runtime = OnQueue.start();
      screen = runtime.screenService;
      // Screen service calls now reach the recorder, which keeps each call as a list.
      screen.service = new ScreenEventSender(remote);
      packageName = runtime.context.getPackageName();
   }

   private void run(Runnable task) {
      try {
         OnQueue.run(runtime, task);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   private void put(String appId, String value) {
      // Stores record k for the app id, or deletes it when the value is null.
      run(new TaskRunnable(new SessionStarter(new EventProcessor(runtime)), new EventRecord(appId, "k", value)));
   }

   @Test
   public void uploadsOnce() {
      put(packageName, "a");
      var uploader = new BatchUploader(runtime);
      uploader.lastUpload = 1L;
      var task = new TaskRunnable(uploader, new ConsentTask(runtime));
      // Runs directly on the test thread twice, with b stored in between. Only a's upload must
      // reach the recorder.
      task.run();
      put(packageName, "b");
      task.run();
      run(() -> { });
      assertEquals(List.of(List.of(4, packageName, "k", "a")), remote.calls);
   }

   @Test
   public void referrerNullIsLogged() {
      var client = new InstallReferrerClient(runtime.metadata, packageName);
      // The lambda answers this app's own request with null. That must throw IllegalStateException
      // and log null response.
      assertThrows(IllegalStateException.class, () -> OnQueue.run(runtime, new TaskRunnable(client, request -> packageName.equals(request.getString("package_name")) ? null : request, client)));
      assertTrue(ShadowLog.getLogs().toString().contains("null response"));
   }

   @Test
   public void storesOrDeletes() {
      put(packageName, "a");
      put("x", "a");
      // A record for another app id is not stored. Keys read as the app id, a slash, then the
      // name.
      assertEquals(Set.of(packageName + "/k"), runtime.eventStore.records.keySet());
      put(packageName, null);
      assertTrue(runtime.eventStore.records.isEmpty());
   }

   @Test
   public void sendsScreen() {
      run(new TaskRunnable(screen, new ScreenEventParams(7L, "H", "M")));
      run(new TaskRunnable(screen, (ScreenEventParams)null));
      // Null params go out as id 0 with null names, and Arrays.asList allows those nulls.
      assertEquals(List.of(List.of(1, 7L, "H", "M", packageName), Arrays.asList(1, 0L, null, null, packageName)), remote.calls);
   }

   @Test
   public void disconnects() {
      new ServiceConnector(screen).onServiceDisconnected(null);
      run(() -> { });
      assertNull(screen.service);
   }

   @Test
   public void retriesOrFails() {
      new ServiceConnector(screen).fail(7777);
      new ServiceConnector(screen).fail(7777);
      run(() -> { });
      var reconnects = ((ScheduledThreadPoolExecutor)screen.reconnectExecutor).getQueue();
      // Both failures leave the service unset and queue two delayed reconnects. The first
      // reconnect is then run at once.
      assertTrue(screen.service == null && reconnects.size() == 2 && ((Delayed)reconnects.peek()).getDelay(TimeUnit.SECONDS) > 0);
      ((Runnable)reconnects.peek()).run();
      run(() -> { });
      assertEquals(1, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
      new ServiceConnector(screen).fail(1);
      run(() -> { });
      assertTrue(ShadowLog.getLogs().toString().contains("Failed to connect"));
   }

   @Test
   public void jobRunsLast() {
      var processor = new EventProcessor(runtime);
      var ran = new StringBuilder();
      processor.pendingTasks = new ArrayList<>(List.of(() -> ran.append("a")));
      run(new TaskRunnable(17, processor, (Runnable)() -> ran.append("b")));
      // Pending tasks run before the job's own runnable.
      assertEquals("ab", ran.toString());
   }

   @Test
   public void jobFinishes() throws Exception {
      var jobService = Robolectric.setupService(JobServiceHelper.class);
      // Null job parameters are accepted. The job counts as finished once the runtime's queue has
      // drained.
      jobService.onStartJob(null);
      OnQueue.run(jobService.runtime, () -> { });
      assertTrue(Shadows.shadowOf(jobService).getIsJobFinished());
   }
}
