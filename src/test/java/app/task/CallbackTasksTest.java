/*
 * Robolectric tests that run TaskRunnables on the calling thread and check their effects. Each
 * TaskRunnable is built from a kind number, a target and a payload. Results collect in got and are
 * compared in order. Queue work is awaited by submitting an empty task to the one-thread executor
 * and blocking on it.
 */
package app.task;

import static org.junit.Assert.*;

import android.content.*;
import android.os.*;
import android.view.View;
import java.util.*;
import java.util.concurrent.ExecutionException;
import messenger.*;
import org.junit.*;
import org.robolectric.*;
import widget.*;

@org.junit.runner.RunWith(RobolectricTestRunner.class)
public class CallbackTasksTest {
   List<Object> got = new ArrayList<>();
   Object typeface = android.graphics.Typeface.SERIF;
   queue.RunnableQueue queue = new queue.RunnableQueue(new executor.QueueExecutor(1));

   void run(int kind, Object target, Object payload) {
      new TaskRunnable(kind, target, payload).run();
   }

   @Test
   public void callbacks() {
      Object request = new ServiceRequest(), pending = new message.PendingMessage();
      Object failure = new exception.VerificationException("e"), auth = new com.google.firebase.auth.FirebaseAuth();
      var dispatcher = new TaskDispatcher() {
         public void dispatch(ServiceRequest sent) { got.add(sent); }
         public void dispatchMessage(message.PendingMessage sent) { got.add(sent); }
      };
      var stateHolder = new holder.StateHolder();
      // Runs before a callback is set. Typeface appears only once below, so this run must record
      // nothing and must not throw.
      run(1, stateHolder, typeface);
      stateHolder.callback = (font.TypefaceHolder)got::add;
      run(0, request, dispatcher);
      run(1, stateHolder, typeface);
      run(2, (callback.ResultConsumer)got::add, "p");
      run(3, pending, dispatcher);
      run(28, (auth.VerificationCallbacks)got::add, failure);
      run(29, (listener.AuthListener)got::add, auth);
      assertEquals(List.of(request, typeface, "p", pending, failure, auth), got);
      var registration = new upload.UploadRequest(null, new measurement.TriggerUri("u", 1, 0));
      // Kind 20's text wraps the payload's string in TaskRunnable{...}, and the null target adds
      // nothing.
      assertEquals("TaskRunnable{UploadRequest{u}}", new TaskRunnable(20, null, registration).toString());
   }

   @Test
   public void drain() throws Exception {
      Runnable recordThread = () -> got.add(Thread.currentThread());
      var failure = new RuntimeException();
      // The task's throw must reach this handler rather than escape run. Got must start with it,
      // and the handler is removed right after.
      Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> got.add(error));
      // There are 19 queued records. The test expects 15 to run inline on the test thread and 4 on
      // another thread, giving 20 entries with the failure.
      queue.addAll(Collections.nCopies(19, recordThread));
      run(19, (Runnable)() -> { throw failure; }, queue);
      Thread.currentThread().setUncaughtExceptionHandler(null);
      // Returns only after the single worker has finished every task handed to it earlier.
      queue.executor.submit(() -> {}).get();
      assertTrue(got.get(0) == failure && Collections.frequency(got, Thread.currentThread()) == 15 && got.size() == 20);
   }

   @Test
   public void monitor() {
      var app = RuntimeEnvironment.getApplication();
      var monitor = new network.NetworkMonitor(app);
      var callback = new connectivity.NetworkStateCallback();
      var receiver = new connectivity.NetworkStateReceiver() {
         public void onReceive(Context context, Intent intent) {}
      };
      monitor.connectivityManager.registerDefaultNetworkCallback(callback);
      app.registerReceiver(receiver, new IntentFilter());
      run(21, callback, monitor);
      run(22, receiver, monitor);
      assertTrue(Shadows.shadowOf(monitor.connectivityManager).getNetworkCallbacks().isEmpty() && Shadows.shadowOf(app).getRegisteredReceivers().isEmpty());
   }

   @Test
   public void load() {
      // Runnable::run dispatches inline, so liveData can be read straight after each run.
      var dispatcher = new dispatch.LiveDataDispatcher(new androidx.lifecycle.MutableLiveData<>(), Runnable::run);
      var cancelled = dispatcher.pendingRequest = new loader.SubscriptionRequest(dispatcher, null);
      cancelled.cancelled.set(true);
      dispatcher.activeRequest = new loader.SubscriptionRequest(dispatcher, () -> "a");
      run(23, null, cancelled);
      assertEquals("a", dispatcher.liveData.getValue());
      dispatcher.paused = true;
      var paused = dispatcher.activeRequest = new loader.SubscriptionRequest(dispatcher, null);
      run(23, null, paused);
      assertTrue("a".equals(dispatcher.liveData.getValue()) && paused.state == 3);
   }

   @Test
   public void messenger() throws Exception {
      var client = new MessengerClient(queue);
      var requests = new ArrayList<MessengerRequest>();
      // Connects in turn with no binder, then a binder whose descriptor is x, then a real
      // Messenger that records each message's what.
      for (var binder : new IBinder[] {null, new Binder("x"), new Messenger(new Handler(Looper.getMainLooper(), message -> got.add(message.what))).getBinder()}) {
         requests.add(new MessengerRequest(requests.size(), null));
         client.pendingRequests.put(requests.size() - 1, requests.get(requests.size() - 1));
         client.onServiceConnected(null, binder);
         // Lets each connection's work finish before the next request is added.
         queue.executor.submit(() -> {}).get();
      }
      queue.executor.submit(() -> {}).get();
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      // Runs twice on the last request. Got must not grow, and the timeout must stay that
      // request's failure.
      run(25, client, requests.get(2));
      run(25, client, requests.get(2));
      assertEquals(List.of(2), got);
      for (var error : List.of("Null service connection", "Invalid interface descriptor: x", "Timed out waiting for response")) {
         // The bound reference evaluates remove(0) once per iteration, so requests 0, 1 and 2 meet
         // the three messages in order.
         assertEquals(error, assertThrows(ExecutionException.class, requests.remove(0)::get).getCause().getMessage());
      }
   }

   @Test
   public void views() {
      var activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
      var presenter = new MenuPresenter();
      var popup = new PopupHelper(new View(activity));
      popup.anchor = presenter.anchorView = new View(activity);
      presenter.pendingAnchor = () -> {};
      // The anchor is not attached yet, so pendingAnchor is expected to be cleared while the popup
      // is not shown.
      run(26, popup, presenter);
      assertTrue(!popup.isShowing() && presenter.pendingAnchor == null);
      activity.setContentView(popup.anchor);
      run(26, popup, presenter);
      assertTrue(popup.isShowing() && presenter.activePopup == popup);
      var holder = new TextHolder();
      // The local holder keeps the referent reachable, so the reference cannot clear during the
      // test.
      var reference = new java.lang.ref.WeakReference<>(holder);
      // An empty reference, and then a holder with no TextView and no pending font, must both pass
      // without failing.
      run(27, new java.lang.ref.WeakReference<>(null), typeface);
      run(27, reference, typeface);
      holder.textView = new android.widget.TextView(activity);
      holder.asyncFontPending = true;
      run(27, reference, typeface);
      assertTrue(holder.typeface == typeface && holder.textView.getTypeface() == typeface);
   }
}
