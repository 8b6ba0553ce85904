// Stand-in for Play services' compiled feature-flag check; the flag is on.
package com.google.android.gms.internal.measurement;

public final class zzql {
   public static boolean zza() {
      return true;
   }
}
