/*
 * Runtime component with one LogSink per level, all under tag "FA"; notice logs at INFO and
 * internalError at ERROR, so in the log they look like info and error.
 */
package measurement;

import android.util.Log;

public final class MeasurementLogger extends RuntimeComponent {
   public final LogSink verbose = new LogSink(Log.VERBOSE);
   public final LogSink debug = new LogSink(Log.DEBUG);
   public final LogSink info = new LogSink(Log.INFO);
   public final LogSink notice = new LogSink(Log.INFO);
   public final LogSink warning = new LogSink(Log.WARN);
   public final LogSink error = new LogSink(Log.ERROR);
   public final LogSink internalError = new LogSink(Log.ERROR);

   public MeasurementLogger(MeasurementRuntime runtime) {
      super(runtime);
   }

   public static AppIdentity wrapAppId(String appId) {
      return new AppIdentity(appId);
   }
}
