/*
 * Serves two separate roles, chosen by the constructor. Given a class name, it renders its linked
 * ReasonNode values as className{...}. Given preferences and a key, it reads and writes one string
 * preference. Each role leaves the other's fields null, so toString needs the first form, and
 * getValue and setValue need the second.
 */
package text;

import dispatch.ReasonNode;
import measurement.MeasurementPreferences;

/** Either a to-string helper (className{v1, v2}) or one stored string preference. */
public class ReasonBuilder {
   public ReasonNode tail;
   private ReasonNode head;
   private String className;
   private MeasurementPreferences preferences;
   private String key;

   public ReasonBuilder(String className) {
      this.className = className;
      this.head = this.tail = new ReasonNode(0, false);
   }

   public ReasonBuilder(MeasurementPreferences preferences, String key) {
      this.preferences = preferences;
      this.key = key;
   }

   public String getValue() {
      return this.preferences.getPreferences().getString(this.key, null);
   }

   /** null removes the preference. */
   public void setValue(String value) {
      this.preferences.getPreferences().edit().putString(this.key, value).apply();
   }

   @Override
   public String toString() {
      String text = this.className + "{";
      // Starts after the head sentinel: nodes holding 5 and x under class name Name give "Name{5,
      // x}", and no nodes give "Name{}".
      for (ReasonNode node = this.head.next; node != null; node = node.next) {
         text += node.value + (node.next == null ? "" : ", ");
      }

      return text + "}";
   }
}
