/*
 * Queued task that sends appId, googleAppId and instanceId with code 2. send needs a connected
 * sender, as runOnService provides, and a failed call is only logged.
 */
package measurement;

/** Sends the app's service info to the connected measurement service. */
public final class UpdateServiceInfoTask implements Runnable {
   private final ScreenTrackingService service;
   private final ServiceInfo info;

   public UpdateServiceInfoTask(ScreenTrackingService service, ServiceInfo info) {
      this.service = service;
      this.info = info;
   }

   @Override
   public void run() {
      this.service.send(2, this.info.appId, this.info.googleAppId, this.info.instanceId);
   }
}
