/*
 * Receives the platform's binding callbacks for the measurement service and turns each one into
 * work posted on the runtime's task queue. Every change to ScreenTrackingService therefore happens
 * on its worker thread. A live binder becomes a ScreenEventSender, while disconnection and
 * failures are wrapped in TaskRunnable objects, failures carrying a ConnectionStatus code.
 */
package measurement;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import app.task.TaskRunnable;
import connection.ConnectionStatus;

/** The binding to the remote measurement service; its events go to the task queue. */
public final class ServiceConnector implements ServiceConnection {
   public final ScreenTrackingService service;

   ServiceConnector(ScreenTrackingService service) {
      this.service = service;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder binder) {
      if (binder == null) {
         // A null binder is handled like a null binding, with code 1.
         this.onNullBinding(name);
      } else {
         ScreenEventSender sender = new ScreenEventSender(binder);
         this.service.runtime.taskQueue.post(() -> this.service.onConnected(sender));
      }
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      this.service.runtime.taskQueue.post(new TaskRunnable(this, name));
   }

   /** The service's process died: try again later (7777). */
   @Override
   public void onBindingDied(ComponentName name) {
      this.fail(7777);
   }

   @Override
   public void onNullBinding(ComponentName name) {
      this.fail(1);
   }

   void fail(int errorCode) {
      this.service.runtime.taskQueue.post(new TaskRunnable(this, new ConnectionStatus(errorCode)));
   }
}
