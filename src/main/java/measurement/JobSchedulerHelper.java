/*
 * Reports whether client uploads can use the JobScheduler set on this helper. It schedules the
 * upload job, always with id 1, to start JobServiceHelper once the delay has passed and any
 * network is available.
 */
package measurement;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import com.google.android.gms.internal.measurement.zzin;

/** Schedules the client-side upload job. */
public final class JobSchedulerHelper extends RuntimeComponent {
   public JobScheduler jobScheduler;

   public JobSchedulerHelper(MeasurementRuntime runtime) {
      super(runtime);
   }

   /** Eligible when there is a JobScheduler and the upload service it starts is declared. */
   public zzin getUploadState() {
      if (this.jobScheduler == null) {
         return zzin.NO_JOB_SCHEDULER;
      }

      return MeasurementUtils.isServiceEnabled(this.runtime.context) ? zzin.CLIENT_UPLOAD_ELIGIBLE : zzin.SERVICE_MISSING;
   }

   /** Kept when one is already pending or running: the job's own runtime start must not restart it. */
   public void scheduleUpload(Long delay) {
      // Only a pending job with id 1 blocks this, and that job keeps its delay: a call with 100 ms
      // while a 5000 ms job waits changes nothing.
      if (this.jobScheduler.getPendingJob(1) != null) {
         return;
      }

      ComponentName service = new ComponentName(this.runtime.context, JobServiceHelper.class);
      this.jobScheduler.schedule(new JobInfo.Builder(1, service)
            .setMinimumLatency(delay)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build());
   }
}
