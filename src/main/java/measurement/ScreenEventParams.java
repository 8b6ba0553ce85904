/*
 * Immutable record of one screen event: an instance id plus the screen's name and class, fixed at
 * construction.
 */
package measurement;

public final class ScreenEventParams {
   public final long screenInstanceId;
   public final String screenName;
   public final String screenClass;

   public ScreenEventParams(long screenInstanceId, String screenName, String screenClass) {
      this.screenInstanceId = screenInstanceId;
      this.screenName = screenName;
      this.screenClass = screenClass;
   }
}
