/*
 * Accepts a binder only when it reports the platform Messenger interface, then wraps it. Any other
 * descriptor throws a RemoteException that names it.
 */
package messenger;

import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

public class MessengerBinder {
   final Messenger messenger;

   public MessengerBinder(IBinder binder) throws RemoteException {
      String descriptor = binder.getInterfaceDescriptor();
      if (!"android.os.IMessenger".equals(descriptor)) {
         throw new RemoteException("Invalid interface descriptor: " + descriptor);
      }

      this.messenger = new Messenger(binder);
   }
}
