package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import app.task.TaskRunnable;
import com.google.android.gms.internal.measurement.zzbq;
import connection.ConnectionStatus;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import upload.MeasurementJobService;

@RunWith(RobolectricTestRunner.class)
public class ServiceTasksTest {
   private final Application app = RuntimeEnvironment.getApplication();
   private final String pkg = this.app.getPackageName();
   private final RemoteService remote = new RemoteService();
   private final ComponentName component = new ComponentName("com.google.android.gms", "Remote");
   private MeasurementRuntime runtime;
   private ScreenTrackingService screen;

   @Before
   public void start() throws Exception {
      this.runtime = OnQueue.start();
      this.screen = this.runtime.screenService;
      shadowOf(this.app).setComponentNameAndServiceForBindService(this.component, this.remote);
   }

   /** The main thread delivers the binding, then the task queue takes it. */
   private void deliver() throws Exception {
      shadowOf(Looper.getMainLooper()).idle();
      this.run(() -> { });
   }

   private void run(Runnable task) throws Exception {
      OnQueue.run(this.runtime, task);
   }

   private static boolean logged(String message) {
      return ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.equals(message));
   }

   @Test
   public void scheduledUploadHandsStoredRecordsOnOnce() throws Exception {
      this.run(this.screen::reconnect);
      this.deliver();
      this.run(new TaskRunnable(new SessionStarter(new EventProcessor(this.runtime)), new EventRecord(this.pkg, "tier", "gold")));
      BatchUploader uploader = new BatchUploader(this.runtime);
      uploader.lastUpload = 1L;
      TaskRunnable upload = new TaskRunnable(uploader, new ConsentTask(this.runtime));
      upload.run();
      upload.run();
      this.run(() -> { });
      assertEquals(List.of(List.of(4, this.pkg, "tier", "gold")), this.remote.calls);
   }

   @Test
   public void installReferrerNullResponseIsLoggedThenClientCallFails() throws Exception {
      InstallReferrerClient client = new InstallReferrerClient(this.runtime.metadata, this.pkg);
      List<Bundle> asked = new ArrayList<>();
      zzbq service = request -> {
         asked.add(request);
         return null;
      };
      Exception e = assertThrows(IllegalStateException.class, () -> this.run(new TaskRunnable(client, service, client)));
      assertEquals("Unexpected call on client side", e.getMessage());
      assertEquals(this.pkg, asked.get(0).getString("package_name"));
      assertTrue(logged("Install Referrer Service returned a null response"));
   }

   @Test
   public void recordIsStoredOrDeletedOnlyForAppWithServiceInfo() throws Exception {
      SessionStarter starter = new SessionStarter(new EventProcessor(this.runtime));
      this.run(new TaskRunnable(starter, new EventRecord(this.pkg, "tier", "gold")));
      this.run(new TaskRunnable(starter, new EventRecord("other.app", "tier", "gold")));
      assertEquals(List.of(this.pkg + "/tier"), new ArrayList<>(this.runtime.eventStore.records.keySet()));
      this.run(new TaskRunnable(starter, new EventRecord(this.pkg, "tier", null)));
      assertTrue(this.runtime.eventStore.records.isEmpty());
   }

   @Test
   public void currentScreenGoesToConnectedService() throws Exception {
      this.run(this.screen::reconnect);
      this.deliver();
      this.run(new TaskRunnable(this.screen, new ScreenEventParams(7L, "Home", "MainActivity")));
      this.run(new TaskRunnable(this.screen, (ScreenEventParams)null));
      assertEquals(Arrays.asList(Arrays.asList(1, 7L, "Home", "MainActivity", this.pkg), Arrays.asList(1, 0L, null, null, this.pkg)), this.remote.calls);
   }

   @Test
   public void disconnectionDropsTheConnection() throws Exception {
      this.run(this.screen::reconnect);
      this.deliver();
      assertNotNull(this.screen.service);
      shadowOf(this.app).getBoundServiceConnections().get(0).onServiceDisconnected(this.component);
      this.run(() -> { });
      assertNull(this.screen.service);
   }

   @Test
   public void retryLaterReconnectsAfterDelayOtherCodesFail() throws Exception {
      ServiceConnector connector = new ServiceConnector(this.screen);
      this.run(new TaskRunnable(connector, new ConnectionStatus(7777)));
      var scheduler = this.screen.reconnectExecutor;
      this.run(new TaskRunnable(connector, new ConnectionStatus(7777)));
      assertSame(scheduler, this.screen.reconnectExecutor);
      Runnable delayed = ((ScheduledThreadPoolExecutor)scheduler).getQueue().peek();
      assertTrue(((Delayed)delayed).getDelay(TimeUnit.MILLISECONDS) > 0L);
      delayed.run();
      this.run(() -> { });
      this.deliver();
      assertNotNull(this.screen.service);
      this.run(new TaskRunnable(connector, new ConnectionStatus(1)));
      assertNull(this.screen.service);
      assertTrue(logged("Failed to connect to the measurement service"));
   }

   @Test
   public void jobTaskRunsBehindEarlierPendingTasks() throws Exception {
      EventProcessor processor = new EventProcessor(this.runtime);
      List<String> ran = new ArrayList<>();
      processor.pendingTasks = new ArrayList<>();
      processor.pendingTasks.add(() -> ran.add("earlier"));
      MeasurementJobService job = new MeasurementJobService(Robolectric.setupService(JobServiceHelper.class));
      this.run(new TaskRunnable(job, processor, () -> ran.add("job")));
      assertEquals(List.of("earlier", "job"), ran);
   }

   @Test
   public void startedUploadJobFinishesWithoutReschedule() throws Exception {
      JobServiceHelper service = Robolectric.setupService(JobServiceHelper.class);
      assertTrue(service.onStartJob(null));
      OnQueue.run(service.runtime, () -> { });
      assertTrue(shadowOf(service).getIsJobFinished());
      assertFalse(shadowOf(service).getIsRescheduleNeeded());
      assertTrue(logged("[sgtm] AppMeasurementJobService processed last Scion upload request."));
   }
}
