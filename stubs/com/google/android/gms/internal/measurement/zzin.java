// Stand-in for Play services' client-side upload states.
package com.google.android.gms.internal.measurement;

public enum zzin {
   CLIENT_UPLOAD_ELIGIBLE,
   NO_JOB_SCHEDULER,
   SERVICE_MISSING
}
