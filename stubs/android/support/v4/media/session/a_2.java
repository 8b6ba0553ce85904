// Stand-in for the support library's future helper: waits for a future's value.
package android.support.v4.media.session;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class a_2 {
   public static <V> V o(Future<V> future) throws ExecutionException {
      try {
         return future.get();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         throw new IllegalStateException(e);
      }
   }
}
