/*
 * Drains the event store in one job on the screen service: each record is sent with code 4 in
 * insertion order, and then the store is emptied.
 */
package measurement;

import java.util.Map;

/** Hands the stored event records on to the measurement service. */
public final class BatchUploader {
   /** When the next upload was scheduled; 0 when none is. */
   public long lastUpload;
   private final MeasurementRuntime runtime;

   public BatchUploader(MeasurementRuntime runtime) {
      this.runtime = runtime;
   }

   public void uploadNow() {
      ScreenTrackingService screenService = this.runtime.getScreenService();
      Map<String, EventRecord> records = this.runtime.eventStore.records;
      screenService.runOnService(() -> {
         for (EventRecord record : records.values()) {
            screenService.send(4, record.appId, record.parameter.getKey(), record.parameter.getValue());
         }

         // If a send throws, this line is never reached and every record stays stored.
         records.clear();
      });
   }
}
