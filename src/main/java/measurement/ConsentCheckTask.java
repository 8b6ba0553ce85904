/*
 * Runnable bound to one screen service; every run sends code 3 with the stored check type, so the
 * same task can be posted again.
 */
package measurement;

/** Asks the connected measurement service to check consent. */
public final class ConsentCheckTask implements Runnable {
   private final ScreenTrackingService service;
   private final int checkType;

   public ConsentCheckTask(ScreenTrackingService service, int checkType) {
      this.service = service;
      this.checkType = checkType;
   }

   @Override
   public void run() {
      this.service.send(3, this.checkType);
   }
}
