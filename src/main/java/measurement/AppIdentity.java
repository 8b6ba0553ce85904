/*
 * Wraps an app id so it prints as the bare id; instances are built through
 * MeasurementLogger.wrapAppId.
 */
package measurement;

/** An app id as it is printed in logs. */
public final class AppIdentity {
   public final String appId;

   AppIdentity(String appId) {
      this.appId = appId;
   }

   @Override
   public String toString() {
      return this.appId;
   }
}
