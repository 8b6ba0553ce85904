/*
 * A LiveData load that LiveDataDispatcher hands to its executor. When run, it calls the supplier
 * and at once runs a kind 23 TaskRunnable with the value and this request on the same thread.
 */
package loader;

import app.task.TaskRunnable;
import dispatch.LiveDataDispatcher;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/** One load; state 0 waiting, 1 loading, 3 finished. */
public class SubscriptionRequest implements Runnable {
   public final AtomicBoolean cancelled = new AtomicBoolean();
   public final LiveDataDispatcher dispatcher;
   public volatile int state;
   private final Supplier<Object> load;

   public SubscriptionRequest(LiveDataDispatcher dispatcher, Supplier<Object> load) {
      this.dispatcher = dispatcher;
      this.load = load;
   }

   @Override
   public void run() {
      new TaskRunnable(23, this.load.get(), this).run();
   }
}
