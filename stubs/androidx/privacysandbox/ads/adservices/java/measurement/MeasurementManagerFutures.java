// Stand-in for AndroidX's futures wrapper of the platform's trigger registration, which Robolectric lacks.
package androidx.privacysandbox.ads.adservices.java.measurement;

import android.net.Uri;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MeasurementManagerFutures {
   public static final List<Uri> registered = new CopyOnWriteArrayList<>();

   /**
    * Completes at once, whereas AndroidX returns a ListenableFuture from registerTriggerAsync.
    */
   public static void registerTrigger(Uri trigger, CompletableFuture<Object> result) {
      registered.add(trigger);
      result.complete(null);
   }
}
