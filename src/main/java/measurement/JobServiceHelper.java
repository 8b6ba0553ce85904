/*
 * JobService that creates its own MeasurementRuntime when the service is created and posts the
 * runtime's start onto its task queue. Each started job is posted behind that start, and returning
 * true from onStartJob keeps the job open until finishJob calls jobFinished.
 */
package measurement;

import android.app.job.JobParameters;
import android.app.job.JobService;
import app.task.TaskRunnable;
import config.ReferrerParams;
import upload.MeasurementJobService;

/** The upload JobService: a started job runs behind the pending work of its runtime, then finishes. */
public class JobServiceHelper extends JobService {
   MeasurementRuntime runtime;

   @Override
   public void onCreate() {
      super.onCreate();
      this.runtime = new MeasurementRuntime(this);
      this.runtime.taskQueue.post(new TaskRunnable(this.runtime, new ReferrerParams()));
   }

   @Override
   public boolean onStartJob(JobParameters params) {
      MeasurementJobService job = new MeasurementJobService(this);
      this.runtime.taskQueue.post(new TaskRunnable(job, new EventProcessor(this.runtime), new TaskRunnable(18, job, params)));
      return true;
   }

   @Override
   public boolean onStopJob(JobParameters params) {
      // Returning false tells the system not to reschedule a job that it stops.
      return false;
   }

   public void finishJob(JobParameters params) {
      this.jobFinished(params, false);
   }
}
