// Stand-in for the remote measurement service: keeps each call ScreenEventSender sends it.
package measurement;

import android.os.Binder;
import android.os.Parcel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RemoteService extends Binder {
   /** Each call: its code, then its values. */
   public final List<List<Object>> calls = new ArrayList<>();
   private Object setting;

   @Override
   protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      List<Object> call = new ArrayList<>(Arrays.asList(data.readArray(null)));
      call.add(0, code);
      this.calls.add(call);
      // 6 stores the app's setting, 5 reads it back.
      if (code == 6) {
         this.setting = call.get(1);
      }

      reply.writeValue(code == 5 ? this.setting : null);
      return true;
   }
}
