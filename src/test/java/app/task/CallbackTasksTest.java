package app.task;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import auth.VerificationCallbacks;
import callback.ResultConsumer;
import com.google.firebase.auth.FirebaseAuth;
import exception.VerificationException;
import font.TypefaceHolder;
import holder.StateHolder;
import java.lang.ref.WeakReference;
import java.util.*;
import listener.AuthListener;
import measurement.TriggerUri;
import message.PendingMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import upload.UploadRequest;
import widget.*;

@RunWith(RobolectricTestRunner.class)
public class CallbackTasksTest {
   private final List<Object> got = new ArrayList<>();
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

   @Test
   public void dispatcherReceivesServiceRequestAndPendingMessage() {
      TaskDispatcher dispatcher = new TaskDispatcher() {
         public void dispatch(ServiceRequest request) { got.add(request); }
         public void dispatchMessage(PendingMessage message) { got.add(message); }
      };
      ServiceRequest request = new ServiceRequest();
      PendingMessage message = new PendingMessage();
      new TaskRunnable(0, request, dispatcher).run();
      new TaskRunnable(3, message, dispatcher).run();
      assertEquals(List.of(request, message), this.got);
   }

   @Test
   public void typefaceReachesHolderCallbackUnlessAbsent() {
      StateHolder holder = new StateHolder();
      new TaskRunnable(1, holder, Typeface.SERIF).run();
      holder.callback = (TypefaceHolder)this.got::add;
      new TaskRunnable(1, holder, Typeface.MONOSPACE).run();
      assertEquals(List.of(Typeface.MONOSPACE), this.got);
   }

   @Test
   public void consumerAcceptsPayload() {
      new TaskRunnable(2, (ResultConsumer)this.got::add, "payload").run();
      assertEquals(List.of("payload"), this.got);
   }

   @Test
   public void verificationFailureAndAuthChangeReachTheirCallbacks() {
      TaskRunnable verification = new TaskRunnable();
      verification.target = (VerificationCallbacks)this.got::add;
      verification.payload = new VerificationException("bad code");
      verification.run();
      FirebaseAuth auth = new FirebaseAuth();
      new TaskRunnable(99, (AuthListener)this.got::add, auth).run();
      assertEquals(List.of(verification.payload, auth), this.got);
   }

   @Test
   public void onlyKind20PrintsItsUploadRequest() {
      UploadRequest request = new UploadRequest(null, new TriggerUri("uri", 1, 0L));
      assertEquals("TaskRunnable{UploadRequest{uri}}", new TaskRunnable(20, null, request).toString());
      assertTrue(new TaskRunnable(2, null, request).toString().startsWith("app.task.TaskRunnable@"));
   }

   @Test
   public void popupShowsOnlyAtAttachedAnchor() {
      MenuPresenter presenter = new MenuPresenter();
      PopupHelper popup = new PopupHelper(new TextView(this.activity));
      popup.anchor = presenter.anchorView = new View(this.activity);
      TaskRunnable show = new TaskRunnable(26, popup, presenter);
      presenter.pendingAnchor = show;
      show.run();
      assertFalse(popup.isShowing());
      assertNull(presenter.activePopup);
      assertNull(presenter.pendingAnchor);

      this.activity.setContentView(popup.anchor);
      show.run();
      assertTrue(popup.isShowing());
      assertSame(popup, presenter.activePopup);
      presenter.activePopup = null;
      show.run();
      assertSame(popup, presenter.activePopup);
   }

   @Test
   public void typefaceAppliesToLivingHolderWithPendingFont() {
      TextHolder holder = new TextHolder();
      holder.textView = new TextView(this.activity);
      new TaskRunnable(27, new WeakReference<>(holder), Typeface.SERIF).run();
      assertNull(holder.typeface);
      holder.asyncFontPending = true;
      new TaskRunnable(27, new WeakReference<>(holder), Typeface.MONOSPACE).run();
      assertSame(Typeface.MONOSPACE, holder.typeface);
      assertSame(Typeface.MONOSPACE, holder.textView.getTypeface());
      new TaskRunnable(27, new WeakReference<TextHolder>(null), Typeface.SERIF).run();
   }
}
