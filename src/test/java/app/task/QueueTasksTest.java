package app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.*;
import androidx.lifecycle.B_2;
import connectivity.*;
import dispatch.LiveDataDispatcher;
import executor.QueueExecutor;
import java.util.*;
import loader.SubscriptionRequest;
import messenger.*;
import network.NetworkMonitor;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import queue.RunnableQueue;

@RunWith(RobolectricTestRunner.class)
public class QueueTasksTest {
   private final QueueExecutor executor = new QueueExecutor(1);
   private final MessengerClient client = new MessengerClient(new RunnableQueue(this.executor));
   private final List<Object> got = Collections.synchronizedList(new ArrayList<>());
   private final IBinder farSide = new Messenger(new Handler(Looper.getMainLooper(), message -> this.got.add(message.what))).getBinder();
   private final NetworkMonitor monitor = new NetworkMonitor(RuntimeEnvironment.getApplication());

   final class Request extends MessengerRequest {
      Request(int id) {
         super(id, null);
         client.pendingRequests.put(id, this);
      }

      public void fail(Exception e) {
         got.add(e.toString());
      }
   }

   @After
   public void stop() {
      this.executor.shutdownNow();
   }

   private void settle() throws Exception {
      this.executor.submit(() -> {}).get();
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void drainReportsFailuresAndHandsOnAfter16Tasks() throws Exception {
      RunnableQueue queue = this.client.runnableQueue;
      for (int i = 0; i < 19; i++) {
         queue.add(() -> this.got.add(Thread.currentThread()));
      }
      Thread main = Thread.currentThread();
      main.setUncaughtExceptionHandler((thread, e) -> this.got.add(e.getMessage()));
      new TaskRunnable(19, (Runnable)() -> { throw new RuntimeException("failed"); }, queue).run();
      main.setUncaughtExceptionHandler(null);
      settle();
      assertEquals("failed", this.got.get(0));
      assertEquals(15, Collections.frequency(this.got, main));
      assertEquals(20, this.got.size());
   }

   @Test
   public void monitorUnregistersNetworkCallback() {
      NetworkStateCallback callback = new NetworkStateCallback();
      this.monitor.connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
      new TaskRunnable(21, callback, this.monitor).run();
      assertTrue(shadowOf(this.monitor.connectivityManager).getNetworkCallbacks().isEmpty());
   }

   @Test
   public void monitorContextUnregistersReceiver() {
      NetworkStateReceiver receiver = new NetworkStateReceiver() {
         public void onReceive(Context context, Intent intent) {}
      };
      Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
      this.monitor.context.registerReceiver(receiver, new IntentFilter(change.getAction()), Context.RECEIVER_NOT_EXPORTED);
      new TaskRunnable(22, receiver, this.monitor).run();
      assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(change));
   }

   @Test
   public void activeLoadResultIsPostedToLiveData() throws Exception {
      LiveDataDispatcher dispatcher = new LiveDataDispatcher(new B_2(), this.executor);
      dispatcher.activeRequest = new SubscriptionRequest(dispatcher, () -> "loaded");
      SubscriptionRequest request = dispatcher.activeRequest;
      dispatcher.executeNext();
      this.executor.submit(() -> {}).get();
      assertNull(dispatcher.liveData.value);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("loaded", dispatcher.liveData.value);
      assertEquals(3, request.state);
      assertNull(dispatcher.activeRequest);
   }

   @Test
   public void staleOrPausedLoadDeliversNothingAndNextLoadRuns() {
      LiveDataDispatcher dispatcher = new LiveDataDispatcher(new B_2(), Runnable::run);
      for (boolean cancelled : new boolean[] {true, false}) {
         SubscriptionRequest stale = new SubscriptionRequest(dispatcher, null);
         stale.cancelled.set(cancelled);
         dispatcher.pendingRequest = stale;
         dispatcher.activeRequest = new SubscriptionRequest(dispatcher, () -> "next");
         new TaskRunnable(23, "stale", stale).run();
         assertNull(dispatcher.pendingRequest);
         assertEquals("next", dispatcher.liveData.value);
      }

      dispatcher.paused = true;
      dispatcher.activeRequest = new SubscriptionRequest(dispatcher, null);
      new TaskRunnable(23, "paused", dispatcher.activeRequest).run();
      assertEquals("next", dispatcher.liveData.value);
      assertEquals(3, dispatcher.activeRequest.state);
   }

   @Test
   public void connectedClientSendsQueuedRequestsThroughBinder() throws Exception {
      new Request(1);
      new Request(2);
      new TaskRunnable(24, this.client, this.farSide).run();
      settle();
      assertEquals(2, this.client.state);
      assertEquals(List.of(1, 2), this.got);
   }

   @Test
   public void nullOrForeignBinderFailsPendingRequests() {
      new Request(1);
      new TaskRunnable(24, this.client, null).run();
      new Request(2);
      new TaskRunnable(24, this.client, new Binder("other.IService")).run();
      assertEquals(List.of("android.os.RemoteException: Null service connection",
            "android.os.RemoteException: Invalid interface descriptor: other.IService"), this.got);
      assertEquals(0, this.client.pendingRequests.size() + this.client.state);
   }

   @Test
   public void timeoutFailsPendingRequestAndSendsNext() throws Exception {
      Request late = new Request(1);
      new TaskRunnable(24, this.client, this.farSide).run();
      settle();
      Request next = new Request(2);
      new TaskRunnable(25, this.client, late).run();
      settle();
      assertNull(this.client.pendingRequests.get(1));
      this.client.pendingRequests.remove(2);
      new TaskRunnable(25, this.client, next).run();
      assertEquals(List.of(1, "errors.TimeoutError: Timed out waiting for response", 2), this.got);
   }
}
