// Stand-in for Play services' argument and state preconditions.
package com.google.android.gms.common.internal;

import android.text.TextUtils;

public final class Preconditions {
   /** The string must not be null or empty. */
   public static String checkNotEmpty(String value) {
      if (TextUtils.isEmpty(value)) {
         throw new IllegalArgumentException("Given String is empty or null");
      }

      return value;
   }

   public static void checkArgument(boolean argument) {
      if (!argument) {
         throw new IllegalArgumentException();
      }
   }

   public static void checkState(boolean state, Object message) {
      if (!state) {
         throw new IllegalStateException(String.valueOf(message));
      }
   }
}
