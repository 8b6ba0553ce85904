/*
 * Registers a broadcast receiver through the overload that fits the running API level and returns
 * its result: the first matching sticky Intent, or null.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public final class ReceiverCompat {
   /** The export flags go to the platform only from API 33, where it takes them. */
   public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         return context.registerReceiver(receiver, filter, flags);
      }

      return context.registerReceiver(receiver, filter);
   }
}
