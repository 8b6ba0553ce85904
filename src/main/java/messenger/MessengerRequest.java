package messenger;

import android.os.Bundle;

public abstract class MessengerRequest {
   public final int id;
   public final Bundle data;
   boolean sent;

   protected MessengerRequest(int id, Bundle data) {
      this.id = id;
      this.data = data;
   }

   public abstract void fail(Exception e);
}
