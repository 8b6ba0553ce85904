/*
 * Runtime component that owns a LongAdder, which any thread can add to without locking and which
 * is summed on demand.
 */
package measurement;

import java.util.concurrent.atomic.LongAdder;

public final class ConfigHelper extends RuntimeComponent {
   /** Engaged time of the current session, in ms. */
   public final LongAdder sessionTracker = new LongAdder();

   ConfigHelper(MeasurementRuntime runtime) {
      super(runtime);
   }
}
