/*
 * A CompletableFuture for one message id and its data. sent marks it as handed to the messenger,
 * so MessengerTask sends it once, and fail changes nothing once the future is complete.
 */
package messenger;

import android.os.Bundle;
import java.util.concurrent.CompletableFuture;

/** One request to the messenger service; its reply, or its failure, completes it. */
public class MessengerRequest extends CompletableFuture<Bundle> {
   public final int id;
   public final Bundle data;
   boolean sent;

   public MessengerRequest(int id, Bundle data) {
      this.id = id;
      this.data = data;
   }

   public void fail(Exception e) {
      this.completeExceptionally(e);
   }
}
