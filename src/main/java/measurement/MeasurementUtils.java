/*
 * Holds small checks the runtime shares: event-name validation, debug-app matching, platform and
 * permission tests, manifest component state, and handing a long to a remote wrapper. A failed
 * validation or remote call is logged through the runtime's error logger, not thrown.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import com.google.android.gms.internal.measurement.zzcu;
import java.util.concurrent.atomic.AtomicLong;

public final class MeasurementUtils extends RuntimeComponent {
   public final AtomicLong randomId = new AtomicLong();

   MeasurementUtils(MeasurementRuntime runtime) {
      super(runtime);
   }

   /** A letter, then up to 39 letters, digits or underscores; an invalid name is logged. */
   public boolean isValidEventName(String label, String name) {
      // Allows 1 to 40 characters: "a_1" passes, "1a" fails on its first character, and null fails
      // before any matching.
      if (name != null && name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
         return true;
      }

      this.runtime.logger.error.logWithArgs("Invalid event name. Type, name", label, name);
      return false;
   }

   public boolean isDebugApp(String app, String debugPackage) {
      // A null debugPackage never matches, even when app is null.
      return debugPackage != null && debugPackage.equals(app);
   }

   /** 1 when the platform can register trigger URIs (API 33), else 0. */
   public long getTriggerUriSupport() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? 1L : 0L;
   }

   public boolean hasPermission(String permission) {
      // checkCallingOrSelfPermission also grants when the calling process of an IPC holds the
      // permission.
      return this.runtime.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
   }

   public static boolean isReceiverEnabled(Context context) {
      try {
         // A receiver the manifest does not declare throws NameNotFoundException and reads as
         // disabled.
         return context.getPackageManager().getReceiverInfo(new ComponentName(context, TriggerReceiver.class), 0).enabled;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }

   public static boolean isServiceEnabled(Context context) {
      try {
         return context.getPackageManager().getServiceInfo(new ComponentName(context, JobServiceHelper.class), 0).enabled;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }

   /** Hands the value to the receiver as "value" in a Bundle. */
   public void sendLong(zzcu receiver, long value) {
      Bundle bundle = new Bundle();
      bundle.putLong("value", value);
      try {
         receiver.zzb(bundle);
      } catch (RemoteException e) {
         // The failure is logged and swallowed, so the caller cannot tell whether the value
         // arrived.
         this.runtime.logger.error.logWithArg(e, "Error returning long value to wrapper");
      }
   }
}
