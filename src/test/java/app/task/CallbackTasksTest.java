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
   Object y = android.graphics.Typeface.SERIF;
   queue.RunnableQueue q = new queue.RunnableQueue(new executor.QueueExecutor(1));

   void run(int k, Object t, Object p) {
      new TaskRunnable(k, t, p).run();
   }

   @Test
   public void callbacks() {
      Object r = new ServiceRequest(), m = new message.PendingMessage();
      Object e = new exception.VerificationException("e"), f = new com.google.firebase.auth.FirebaseAuth();
      var d = new TaskDispatcher() {
         public void dispatch(ServiceRequest x) { got.add(x); }
         public void dispatchMessage(message.PendingMessage x) { got.add(x); }
      };
      var h = new holder.StateHolder();
      run(1, h, y);
      h.callback = (font.TypefaceHolder)got::add;
      run(0, r, d);
      run(1, h, y);
      run(2, (callback.ResultConsumer)got::add, "p");
      run(3, m, d);
      run(28, (auth.VerificationCallbacks)got::add, e);
      run(29, (listener.AuthListener)got::add, f);
      assertEquals(List.of(r, y, "p", m, e, f), got);
      var u = new upload.UploadRequest(null, new measurement.TriggerUri("u", 1, 0));
      assertEquals("TaskRunnable{UploadRequest{u}}", new TaskRunnable(20, null, u).toString());
   }

   @Test
   public void drain() throws Exception {
      Runnable w = () -> got.add(Thread.currentThread());
      var e = new RuntimeException();
      Thread.currentThread().setUncaughtExceptionHandler((x, t) -> got.add(t));
      q.addAll(Collections.nCopies(19, w));
      run(19, (Runnable)() -> { throw e; }, q);
      Thread.currentThread().setUncaughtExceptionHandler(null);
      q.executor.submit(() -> {}).get();
      assertTrue(got.get(0) == e && Collections.frequency(got, Thread.currentThread()) == 15 && got.size() == 20);
   }

   @Test
   public void monitor() {
      var app = RuntimeEnvironment.getApplication();
      var n = new network.NetworkMonitor(app);
      var cb = new connectivity.NetworkStateCallback();
      var r = new connectivity.NetworkStateReceiver() {
         public void onReceive(Context x, Intent i) {}
      };
      n.connectivityManager.registerDefaultNetworkCallback(cb);
      app.registerReceiver(r, new IntentFilter());
      run(21, cb, n);
      run(22, r, n);
      assertTrue(Shadows.shadowOf(n.connectivityManager).getNetworkCallbacks().isEmpty() && Shadows.shadowOf(app).getRegisteredReceivers().isEmpty());
   }

   @Test
   public void load() {
      var d = new dispatch.LiveDataDispatcher(new androidx.lifecycle.MutableLiveData<>(), Runnable::run);
      var s = d.pendingRequest = new loader.SubscriptionRequest(d, null);
      s.cancelled.set(true);
      d.activeRequest = new loader.SubscriptionRequest(d, () -> "a");
      run(23, null, s);
      assertEquals("a", d.liveData.getValue());
      d.paused = true;
      var r = d.activeRequest = new loader.SubscriptionRequest(d, null);
      run(23, null, r);
      assertTrue("a".equals(d.liveData.getValue()) && r.state == 3);
   }

   @Test
   public void messenger() throws Exception {
      var c = new MessengerClient(q);
      var r = new ArrayList<MessengerRequest>();
      for (var b : new IBinder[] {null, new Binder("x"), new Messenger(new Handler(Looper.getMainLooper(), x -> got.add(x.what))).getBinder()}) {
         r.add(new MessengerRequest(r.size(), null));
         c.pendingRequests.put(r.size() - 1, r.get(r.size() - 1));
         c.onServiceConnected(null, b);
         q.executor.submit(() -> {}).get();
      }
      q.executor.submit(() -> {}).get();
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      run(25, c, r.get(2));
      run(25, c, r.get(2));
      assertEquals(List.of(2), got);
      for (var m : List.of("Null service connection", "Invalid interface descriptor: x", "Timed out waiting for response")) {
         assertEquals(m, assertThrows(ExecutionException.class, r.remove(0)::get).getCause().getMessage());
      }
   }

   @Test
   public void views() {
      var a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
      var p = new MenuPresenter();
      var h = new PopupHelper(new View(a));
      h.anchor = p.anchorView = new View(a);
      p.pendingAnchor = () -> {};
      run(26, h, p);
      assertTrue(!h.isShowing() && p.pendingAnchor == null);
      a.setContentView(h.anchor);
      run(26, h, p);
      assertTrue(h.isShowing() && p.activePopup == h);
      var t = new TextHolder();
      var w = new java.lang.ref.WeakReference<>(t);
      run(27, new java.lang.ref.WeakReference<>(null), y);
      run(27, w, y);
      t.textView = new android.widget.TextView(a);
      t.asyncFontPending = true;
      run(27, w, y);
      assertTrue(t.typeface == y && t.textView.getTypeface() == y);
   }
}
