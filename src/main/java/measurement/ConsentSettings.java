/*
 * Holds a consent state per type together with its source number. It encodes the map as one digit
 * per ConsentType, in declaration order, each digit being the ordinal of that type's ConsentState.
 * For example, AD_STORAGE granted, ANALYTICS_STORAGE denied and AD_USER_DATA unset encode as
 * "120".
 */
package measurement;

import java.util.EnumMap;

public final class ConsentSettings {
   public final int source;
   private final EnumMap<ConsentType, ConsentState> states;

   public ConsentSettings(EnumMap<ConsentType, ConsentState> states, int source) {
      // Copies the map, so later changes to the caller's map do not affect these settings.
      this.states = new EnumMap<>(states);
      this.source = source;
   }

   public ConsentSettings(int source) {
      this(new EnumMap<>(ConsentType.class), source);
   }

   static ConsentSettings fromStored(String stored, int source) {
      return new ConsentSettings(states(stored), source);
   }

   /** A lower source number wins; an equal one may override too, so a source can update its own setting. */
   public static boolean canOverride(int proposed, int stored) {
      return proposed <= stored;
   }

   public boolean isGranted(ConsentType type) {
      // A missing entry is null, not DENIED, so absent and UNINITIALIZED both count as granted.
      return this.states.get(type) != ConsentState.DENIED;
   }

   String serialize() {
      return codes(this.states);
   }

   /** The ordinal of each type's state, in type order; a missing type is UNINITIALIZED. */
   static String codes(EnumMap<ConsentType, ConsentState> states) {
      StringBuilder codes = new StringBuilder();
      for (ConsentType type : ConsentType.values()) {
         codes.append(states.getOrDefault(type, ConsentState.UNINITIALIZED).ordinal());
      }

      return codes.toString();
   }

   static EnumMap<ConsentType, ConsentState> states(String codes) {
      EnumMap<ConsentType, ConsentState> states = new EnumMap<>(ConsentType.class);
      for (ConsentType type : ConsentType.values()) {
         int i = type.ordinal();
         // Short or null input gives UNINITIALIZED for the remaining types; a character outside 0
         // to 2 throws ArrayIndexOutOfBoundsException.
         states.put(type, ConsentState.values()[codes != null && i < codes.length() ? codes.charAt(i) - '0' : 0]);
      }

      return states;
   }
}
