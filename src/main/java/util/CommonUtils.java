/*
 * Static helpers: start a ReasonBuilder labelled with an object's simple class name, or ask the
 * package manager whether the app runs instant.
 */
package util;

import android.content.Context;
import text.ReasonBuilder;

public final class CommonUtils {
   public static ReasonBuilder toStringHelper(Object object) {
      return new ReasonBuilder(object.getClass().getSimpleName());
   }

   /** True when the app runs as an instant app. */
   public static boolean checkContext(Context context) {
      return context.getPackageManager().isInstantApp();
   }
}
