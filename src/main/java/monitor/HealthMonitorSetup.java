/*
 * Plain mutable holder for the preferences, three key names and an interval, with no behaviour of
 * its own.
 */
package monitor;

import measurement.MeasurementPreferences;

/** Where the health monitor keeps its state in the preferences, and its interval. */
public final class HealthMonitorSetup {
   public MeasurementPreferences preferences;
   public String startKey;
   public String countKey;
   public String valueKey;
   public long interval;
}
