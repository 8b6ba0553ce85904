// Stand-in for Play services' measurement launch parameters.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class zzdd {
   public long zza;
   public Bundle zzd;
}
