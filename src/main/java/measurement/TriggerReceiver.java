/*
 * Reacts to two broadcast actions by posting work to the runtime's task queue. Triggers become
 * processTriggers on the consent manager, and batches become an upload job scheduled with a delay
 * read from a flag. Other actions are ignored.
 */
package measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands new trigger URIs and upload batches to the runtime's task queue. */
public final class TriggerReceiver extends BroadcastReceiver {
   private final MeasurementRuntime runtime;

   public TriggerReceiver(MeasurementRuntime runtime) {
      this.runtime = runtime;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      MeasurementRuntime runtime = this.runtime;
      if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(intent.getAction())) {
         runtime.taskQueue.post(runtime.consent::processTriggers);
      } else if ("com.google.android.gms.measurement.BATCHES_AVAILABLE".equals(intent.getAction())) {
         // runtime.jobs is read when the task runs, not when the broadcast arrives.
         runtime.taskQueue.post(() -> runtime.jobs.scheduleUpload((Long)FlagConstants.uploadJobDelay.get(null)));
      }
   }
}
