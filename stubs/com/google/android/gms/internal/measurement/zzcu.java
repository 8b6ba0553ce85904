// Stand-in for Play services' result receiver of the measurement API (a remote callback).
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface zzcu {
   void zzb(Bundle result) throws RemoteException;
}
