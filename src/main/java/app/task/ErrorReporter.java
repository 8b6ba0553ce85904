/*
 * Passes a failure straight to the calling thread's uncaught-exception handler instead of throwing
 * it; that handler decides what follows.
 */
package app.task;

import context.DefaultReporter;

public final class ErrorReporter {
   /** Hands a task's failure to the current thread's uncaught-exception handler. */
   public static void handleException(DefaultReporter reporter, Throwable e) {
      Thread thread = Thread.currentThread();
      thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
   }
}
