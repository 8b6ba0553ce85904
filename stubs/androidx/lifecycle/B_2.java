// Stand-in for AndroidX's MutableLiveData: a value set on the main thread or posted to it.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

public class B_2 {
   public volatile Object value;

   public void j(Object value) {
      this.value = value;
   }

   public void h(Object value) {
      new Handler(Looper.getMainLooper()).post(() -> this.j(value));
   }
}
