/*
 * values starts as null, and pending starts as an empty list.
 */
package providers;

import java.util.ArrayList;
import sources.ValueSource;

public class PendingValueHolder {
   public ArrayList<Object> values;
   public final ArrayList<ValueSource> pending = new ArrayList<>();
}
