// Stand-in for Play services' measurement service entry point, which holds the measurement runtime.
package com.google.android.gms.measurement.internal;

import measurement.MeasurementRuntime;

public class AppMeasurementDynamiteService {
   public MeasurementRuntime runtime;
}
