// Stand-in for AndroidX's MutableLiveData: a value set on the main thread or posted to it.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

public class MutableLiveData<T> {
   private volatile T value;

   public T getValue() {
      return this.value;
   }

   /**
    * Skips AndroidX's main-thread check and observer dispatch.
    */
   public void setValue(T value) {
      this.value = value;
   }

   public void postValue(T value) {
      new Handler(Looper.getMainLooper()).post(() -> this.setValue(value));
   }
}
