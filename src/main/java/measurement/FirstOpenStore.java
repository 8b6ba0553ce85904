/*
 * A long preference under a fixed key: get returns 0 when the key is absent, and set uses apply(),
 * so the new value is visible at once and written to disk later.
 */
package measurement;

/** One long stored in the measurement preferences. */
public final class FirstOpenStore {
   private final MeasurementPreferences preferences;
   private final String key;

   FirstOpenStore(MeasurementPreferences preferences, String key) {
      this.preferences = preferences;
      this.key = key;
   }

   public long get() {
      return this.preferences.getPreferences().getLong(this.key, 0L);
   }

   public void set(long value) {
      this.preferences.getPreferences().edit().putLong(this.key, value).apply();
   }
}
