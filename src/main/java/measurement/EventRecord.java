/*
 * An app id and one name/value pair held in an immutable entry, whose setValue throws
 * UnsupportedOperationException.
 */
package measurement;

import java.util.AbstractMap;
import java.util.Map;

/** One named value of an app. */
public final class EventRecord {
   public final String appId;
   public final Map.Entry<String, Object> parameter;

   public EventRecord(String appId, String name, Object value) {
      this.appId = appId;
      this.parameter = new AbstractMap.SimpleImmutableEntry<>(name, value);
   }
}
