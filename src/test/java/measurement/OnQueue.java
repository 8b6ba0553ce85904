/*
 * Posts a task, wrapped in a FutureTask, to a runtime's task queue, waits up to 20 seconds and
 * rethrows the task's own exception. Start builds a runtime for the Robolectric application and
 * runs its initialization.
 */
package measurement;

import app.task.TaskRunnable;
import config.ReferrerParams;
import java.util.concurrent.*;
import org.robolectric.RuntimeEnvironment;

final class OnQueue {
   static void run(MeasurementRuntime runtime, Runnable task) throws Exception {
      var future = new FutureTask<Void>(task, null);
      runtime.taskQueue.post(future);
      try {
         future.get(20, TimeUnit.SECONDS);
      } catch (ExecutionException e) {
         throw (Exception)e.getCause();
      }
   }

   static MeasurementRuntime start() throws Exception {
      var runtime = new MeasurementRuntime(RuntimeEnvironment.getApplication());
      run(runtime, new TaskRunnable(runtime, new ReferrerParams()));
      return runtime;
   }
}
