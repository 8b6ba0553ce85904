/*
 * Reports whether the calling thread is the main looper's thread.
 */
package flags;

import android.os.Looper;

public final class ExecutorFlags {
   public static boolean isMainThread() {
      return Looper.getMainLooper().isCurrentThread();
   }
}
