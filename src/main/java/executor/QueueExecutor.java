/*
 * ScheduledThreadPoolExecutor with the given core thread count; dispatch hands the worker to
 * execute, which rejects it once the pool is shut down.
 */
package executor;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import queue.RunnableQueue;

public class QueueExecutor extends ScheduledThreadPoolExecutor {
   public QueueExecutor(int threads) {
      super(threads);
   }

   /** Runs the queue's worker again on one of this executor's threads. */
   public void dispatch(RunnableQueue queue, Runnable worker) {
      this.execute(worker);
   }
}
