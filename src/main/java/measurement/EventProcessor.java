/*
 * Keeps EventRecords in the runtime's EventStore under the key "appId/name", so a newer record for
 * the same app and name replaces the older one.
 */
package measurement;

import java.util.List;

/** Stores and deletes the event records of the runtime's app, on the runtime's worker. */
public final class EventProcessor {
   public List<Runnable> pendingTasks;
   private final MeasurementRuntime runtime;

   public EventProcessor(MeasurementRuntime runtime) {
      this.runtime = runtime;
   }

   public void verifyReady() {
      MeasurementRuntime.requireReady(this.runtime.eventStore);
   }

   public TaskQueue getWorker() {
      return this.runtime.taskQueue;
   }

   /** Only the runtime's own app has service info. */
   public ServiceInfo getServiceInfo(String appId) {
      ServiceInfo info = this.runtime.getScreenService().buildServiceInfo(false);
      return appId.equals(info.appId) ? info : null;
   }

   public void storeRecord(EventRecord record, ServiceInfo info) {
      // The app id comes from the service info, not the record: "demo" and "level" give the key
      // "demo/level".
      this.runtime.eventStore.records.put(info.appId + "/" + record.parameter.getKey(), record);
   }

   public void deleteRecord(EventRecord record, ServiceInfo info) {
      this.runtime.eventStore.records.remove(info.appId + "/" + record.parameter.getKey());
   }

   public void runPendingTasks() {
      // Each task is removed before it runs, so a task it adds runs in this same loop, and a task
      // that throws leaves the rest queued.
      while (!this.pendingTasks.isEmpty()) {
         this.pendingTasks.remove(0).run();
      }
   }
}
