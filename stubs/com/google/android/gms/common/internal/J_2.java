// Stand-in for Play services' argument and state preconditions.
package com.google.android.gms.common.internal;

import android.text.TextUtils;

public final class J_2 {
   /** The string must not be null or empty. */
   public static String e(String value) {
      if (TextUtils.isEmpty(value)) {
         throw new IllegalArgumentException("Given String is empty or null");
      }

      return value;
   }

   public static void c(boolean argument) {
      if (!argument) {
         throw new IllegalArgumentException();
      }
   }

   public static String h(String value) {
      return e(value);
   }

   public static void j(String message, boolean state) {
      if (!state) {
         throw new IllegalStateException(message);
      }
   }
}
