/*
 * In-memory records keyed "appId/name" in a LinkedHashMap, which keeps insertion order;
 * registering also calls initialize after the base registration.
 */
package measurement;

import java.util.LinkedHashMap;
import java.util.Map;

/** The runtime's event records, in memory, by app id and parameter name. */
public final class EventStore extends RuntimeComponent {
   final Map<String, EventRecord> records = new LinkedHashMap<>();

   public EventStore(MeasurementRuntime runtime) {
      super(runtime);
   }

   @Override
   public void register() {
      super.register();
      this.initialize();
   }
}
