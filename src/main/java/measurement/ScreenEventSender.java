/*
 * Wraps the remote service's binder. sendScreen uses code 1, and call packs all values into one
 * array, transacts with flags 0 so it waits for the reply, and reads back one value.
 */
package measurement;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Calls the remote measurement service: each call is a code and its values, the reply one value. */
public final class ScreenEventSender {
   private final IBinder binder;

   ScreenEventSender(IBinder binder) {
      this.binder = binder;
   }

   public void sendScreen(long id, String name, String screenClass, String packageName) throws RemoteException {
      this.call(1, id, name, screenClass, packageName);
   }

   Object call(int code, Object... values) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeArray(values);
         this.binder.transact(code, data, reply, 0);
         return reply.readValue(null);
      } finally {
         // Both parcels are recycled even when transact throws.
         data.recycle();
         reply.recycle();
      }
   }
}
