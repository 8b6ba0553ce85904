/*
 * Binds one Android log priority; the helpers join the message and arguments with ": " and ", ",
 * so logWithArgs("Upload", 3, "ok") prints "Upload: 3, ok".
 */
package measurement;

import android.util.Log;

/** Writes one level of the runtime's log to the Android log, tag "FA". */
public final class LogSink {
   private final int priority;

   LogSink(int priority) {
      this.priority = priority;
   }

   public void log(String message) {
      Log.println(this.priority, "FA", message);
   }

   public void logWithArg(Object arg, String message) {
      this.log(message + ": " + arg);
   }

   public void logWithArgs(String message, Object first, Object second) {
      this.log(message + ": " + first + ", " + second);
   }
}
