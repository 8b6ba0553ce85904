/*
 * Immutable payload for UpdateServiceInfoTask, which sends the three values with code 2;
 * instanceId is null when it was not requested.
 */
package measurement;

/** What the measurement service is told about the app. */
public final class ServiceInfo {
   final String appId;
   final String googleAppId;
   final String instanceId;

   ServiceInfo(String appId, String googleAppId, String instanceId) {
      this.appId = appId;
      this.googleAppId = googleAppId;
      this.instanceId = instanceId;
   }
}
