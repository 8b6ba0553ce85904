/*
 * Mutable holder of zzdd parameters and a long timestamp; JobServiceHelper posts one with both
 * unset.
 */
package config;

import com.google.android.gms.internal.measurement.zzdd;

/** What the app hands to the runtime's start: launch parameters (or null) and the sdk version. */
public final class ReferrerParams {
   public zzdd parameters;
   public long timestamp;
}
