/*
 * Debounces TCF preference writes: each matching change restarts the manager's 500 ms timer, so a
 * burst of writes yields one check.
 */
package measurement;

import android.content.SharedPreferences;

/** Schedules the consent manager's TCF check when a TCF value ("IABTCF_" key) changes. */
public final class ConsentListener implements SharedPreferences.OnSharedPreferenceChangeListener {
   private final ConsentManager consentManager;

   public ConsentListener(ConsentManager consentManager) {
      this.consentManager = consentManager;
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      // A null key, which the platform sends when preferences are cleared, is ignored.
      if (key != null && key.startsWith("IABTCF_")) {
         this.consentManager.tcfTask.schedule(500L);
      }
   }
}
