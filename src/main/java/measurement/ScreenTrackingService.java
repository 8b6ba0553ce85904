/*
 * Manages the binding to the remote measurement service and runs work against it on the task
 * queue's worker thread. runOnService runs a task at once when a sender exists; otherwise it
 * queues the task and binds. ServiceConnector posts connection events back, onConnected then
 * drains the queue, and a failure drops it. The stored setting moves through codes 5 and 6 the
 * same way.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/** The connection to the remote measurement service. Tasks wait in pending until it is connected. */
public final class ScreenTrackingService extends RuntimeComponent {
   public ScreenEventSender service;
   public ScheduledExecutorService reconnectExecutor;
   private ServiceConnector connector;
   private final List<Runnable> pending = new ArrayList<>();

   public ScreenTrackingService(MeasurementRuntime runtime) {
      super(runtime);
   }

   @Override
   public void register() {
      // Registering also initializes, so any later call to initialize on this component throws.
      super.register();
      this.initialize();
   }

   public void reset() {
      this.checkOnWorkerThread();
      if (this.connector != null) {
         this.runtime.context.unbindService(this.connector);
         this.connector = null;
      }

      this.service = null;
   }

   public void reconnect() {
      this.checkOnWorkerThread();
      // An existing sender means the binding is live, so nothing is bound again.
      if (this.service == null) {
         this.reset();
         ServiceConnector connector = new ServiceConnector(this);
         Intent intent = new Intent("measurement.SERVICE").setPackage("com.google.android.gms");
         if (this.runtime.context.bindService(intent, connector, Context.BIND_AUTO_CREATE)) {
            this.connector = connector;
         } else {
            // A refused bind is reported as code 1 through the same queued path as a null binding.
            connector.fail(1);
         }
      }
   }

   void onConnected(ScreenEventSender sender) {
      // The sender is set before the loop, so a queued task that calls runOnService runs at once
      // and does not add to the list being iterated.
      this.service = sender;
      for (Runnable task : this.pending) {
         task.run();
      }

      this.pending.clear();
   }

   public void onDisconnected(ComponentName name) {
      this.checkOnWorkerThread();
      // The connector stays bound, so later tasks only queue and wait for the system to reconnect
      // it.
      this.service = null;
   }

   public void handleConnectionFailure() {
      this.reset();
      // Queued tasks are dropped without running.
      this.pending.clear();
      this.runtime.logger.error.log("Failed to connect to the measurement service");
   }

   public void onScreenSent() {
      this.runtime.logger.verbose.log("Current screen sent to the measurement service");
   }

   public void loadSetting(AtomicReference<String> setting) {
      // The reference changes only when the task runs, and a failed call stores null.
      this.runOnService(() -> setting.set((String)this.send(5)));
   }

   public void storeSetting(String value) {
      this.runOnService(() -> this.send(6, value));
   }

   /** A connected service checks consent at once; otherwise it gets fresh info when it connects. */
   public boolean supportsConsentCheck() {
      return this.service != null;
   }

   public boolean canSendUpdates() {
      return this.runtime.isCollectionEnabled();
   }

   public ServiceInfo buildServiceInfo(boolean includeInstanceId) {
      MeasurementMetadata metadata = this.runtime.getMetadata();
      String instanceId = includeInstanceId ? this.runtime.consent.instanceId.get() : null;
      return new ServiceInfo(metadata.getAppPackage(), metadata.getGoogleAppId(), instanceId);
   }

   public void runOnService(Runnable task) {
      this.checkOnWorkerThread();
      if (this.service != null) {
         task.run();
      } else {
         this.pending.add(task);
         if (this.connector == null) {
            this.reconnect();
         }
      }
   }

   Object send(int code, Object... values) {
      try {
         return this.service.call(code, values);
      } catch (RemoteException e) {
         this.runtime.logger.error.logWithArg(e, "Failed to call the measurement service");
         return null;
      }
   }
}
