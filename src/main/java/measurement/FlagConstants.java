/*
 * Named measurement flags, each with a fixed default that get returns in place of a null value.
 */
package measurement;

/** A measurement flag with its default value. */
public final class FlagConstants {
   public static final FlagConstants healthMonitorIntervalMs = new FlagConstants(3600000L);
   public static final FlagConstants uploadJobDelay = new FlagConstants(5000L);
   /**
    * Unlike the Long defaults, this one is an Integer, so any cast of get's result must match that
    * type.
    */
   public static final FlagConstants bootDelaySeconds = new FlagConstants(90);
   public static final FlagConstants reconnectDelayMs = new FlagConstants(5000L);
   public static final FlagConstants triggerUrisEnabled = new FlagConstants(true);
   private final Object defaultValue;

   private FlagConstants(Object defaultValue) {
      this.defaultValue = defaultValue;
   }

   /** The given value, or the default when it is null. */
   public Object get(Object value) {
      // For example, uploadJobDelay.get(null) returns 5000L, while get(2000L) returns 2000L
      // unchanged.
      return value != null ? value : this.defaultValue;
   }
}
