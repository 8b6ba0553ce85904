package measurement;

import app.task.TaskRunnable;
import config.ReferrerParams;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;

/** Runs work on a runtime's task queue, as the runtime's callers do, and waits for it. */
final class OnQueue {
   static void run(MeasurementRuntime runtime, Runnable task) throws Exception {
      FutureTask<Void> done = new FutureTask<>(task, null);
      runtime.taskQueue.post(done);
      try {
         done.get(20, TimeUnit.SECONDS);
      } catch (ExecutionException e) {
         throw (Exception)e.getCause();
      }
   }

   /** Builds a runtime for Robolectric's application and runs its startup job (kind 6). */
   static MeasurementRuntime start() throws Exception {
      MeasurementRuntime runtime = new MeasurementRuntime(RuntimeEnvironment.getApplication());
      run(runtime, new TaskRunnable(runtime, new ReferrerParams()));
      return runtime;
   }
}
