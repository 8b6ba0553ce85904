/*
 * Thread-safe task queue carrying the executor its users share; nextTask returns null when the
 * queue is empty.
 */
package queue;

import executor.QueueExecutor;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RunnableQueue extends ConcurrentLinkedQueue<Runnable> {
   public final QueueExecutor executor;

   public RunnableQueue(QueueExecutor executor) {
      this.executor = executor;
   }

   public Runnable nextTask() {
      return this.poll();
   }
}
