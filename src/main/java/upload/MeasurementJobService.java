/*
 * Keeps the Service passed in as a fixed reference, and nothing else.
 */
package upload;

import android.app.Service;

/** A started upload job and the Service that runs it. */
public final class MeasurementJobService {
   public final Service service;

   public MeasurementJobService(Service service) {
      this.service = service;
   }
}
