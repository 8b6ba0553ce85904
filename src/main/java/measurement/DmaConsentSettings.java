/*
 * Immutable DMA consent record: a normalized consent map, its source number and the TCF inputs,
 * with a ';'-joined form that parse reads back. For example, new DmaConsentSettings(true, 20,
 * true, "1011") serializes as "20;001;true;1011", since only AD_USER_DATA is set and it is
 * granted.
 */
package measurement;

import android.os.Bundle;
import java.util.EnumMap;

/** Consent to ad user data under the Digital Markets Act, stored as "dma_consent_settings". */
public final class DmaConsentSettings {
   public final int source;
   public final EnumMap<ConsentType, ConsentState> consentMap;
   /** "source;states;gdprApplies;purposeConsents", as parse reads it. */
   public final String serialized;

   /** gdprApplies and purposeConsents are the TCF values it came from, or null. */
   public DmaConsentSettings(EnumMap<ConsentType, ConsentState> consentMap, int source, Boolean gdprApplies, String purposeConsents) {
      String codes = ConsentSettings.codes(consentMap);
      // The round trip through the digit string gives every type an entry, and omitted types
      // become UNINITIALIZED.
      this.consentMap = ConsentSettings.states(codes);
      this.source = source;
      // A null gdprApplies prints as "null", which parse turns back into null; null purposes print
      // as nothing.
      this.serialized = source + ";" + codes + ";" + gdprApplies + ";" + (purposeConsents == null ? "" : purposeConsents);
   }

   public DmaConsentSettings(Boolean adUserData, int source, Boolean gdprApplies, String purposeConsents) {
      this(adUserData(adUserData == null ? null : adUserData ? "granted" : "denied"), source, gdprApplies, purposeConsents);
   }

   public static DmaConsentSettings parse(String serialized) {
      if (serialized == null) {
         // No stored value gives source 100 with every state UNINITIALIZED, serialized as
         // "100;000;null;".
         return new DmaConsentSettings((Boolean)null, 100, null, null);
      }

      // The limit of 4 keeps any ';' inside the purposes part; fewer than four parts throws
      // ArrayIndexOutOfBoundsException.
      String[] parts = serialized.split(";", 4);
      Boolean gdprApplies = "null".equals(parts[2]) ? null : Boolean.valueOf(parts[2]);
      return new DmaConsentSettings(ConsentSettings.states(parts[1]), Integer.parseInt(parts[0]), gdprApplies, parts[3].isEmpty() ? null : parts[3]);
   }

   /** Reads "ad_user_data" ("granted" or "denied") from a launch bundle. */
   public static DmaConsentSettings fromBundle(int source, Bundle bundle) {
      return new DmaConsentSettings(adUserData(bundle.getString("ad_user_data")), source, null, null);
   }

   private static EnumMap<ConsentType, ConsentState> adUserData(String state) {
      EnumMap<ConsentType, ConsentState> map = new EnumMap<>(ConsentType.class);
      // Any other value, including null for a missing key, becomes UNINITIALIZED.
      map.put(ConsentType.AD_USER_DATA, "granted".equals(state) ? ConsentState.GRANTED : "denied".equals(state) ? ConsentState.DENIED : ConsentState.UNINITIALIZED);
      return map;
   }

   @Override
   public String toString() {
      return this.serialized;
   }
}
