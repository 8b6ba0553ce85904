/*
 * Wraps a Context in a plain ContextWrapper that forwards every call to it.
 */
package util;

import android.content.Context;
import android.content.ContextWrapper;

public final class ContextWrappers {
   public static ContextWrapper of(Context context) {
      return new ContextWrapper(context);
   }
}
