package measurement;

import app.task.TaskRunnable;
import config.ReferrerParams;
import java.util.concurrent.*;
import org.robolectric.RuntimeEnvironment;

final class OnQueue {
   static void run(MeasurementRuntime r, Runnable t) throws Exception {
      var f = new FutureTask<Void>(t, null);
      r.taskQueue.post(f);
      try {
         f.get(20, TimeUnit.SECONDS);
      } catch (ExecutionException e) {
         throw (Exception)e.getCause();
      }
   }

   static MeasurementRuntime start() throws Exception {
      var r = new MeasurementRuntime(RuntimeEnvironment.getApplication());
      run(r, new TaskRunnable(r, new ReferrerParams()));
      return r;
   }
}
