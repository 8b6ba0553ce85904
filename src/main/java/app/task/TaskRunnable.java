/*
 * Packs many unrelated deferred actions into one Runnable: the int kind, fixed by the constructor,
 * picks a branch in run(), and the untyped target and payload fields are cast there to whatever
 * that branch expects. Most branches drive worker-thread work on measurement components such as
 * the consent manager, preferences, screen tracking service or event processor, including the full
 * start-up sequence of the measurement runtime in kind 6. The other branches handle messenger IPC,
 * LiveData delivery, popup anchoring, typefaces, network callback removal and auth callbacks, with
 * kinds 20 and 23 to 27 delegating to private helpers. Storing objects of the wrong type for a
 * kind makes those casts throw ClassCastException. Kind 19 is the one branch that rewrites target
 * while running, so one instance can drain a whole task queue.
 */
package app.task;

import auth.VerificationCallbacks;
import callback.DelayedRunnable;
import callback.ResultConsumer;
import compat.ReceiverCompat;
import config.ReferrerParams;
import connection.ConnectionStatus;
import connectivity.NetworkStateCallback;
import connectivity.NetworkStateReceiver;
import context.DefaultReporter;
import dispatch.LiveDataDispatcher;
import dispatch.ReasonNode;
import errors.TimeoutError;
import exception.VerificationException;
import executor.QueueExecutor;
import flags.ExecutorFlags;
import font.TypefaceHolder;
import future.ServiceFuture;
import holder.StateHolder;
import listener.AuthListener;
import loader.SubscriptionRequest;
import measurement.AppIdentity;
import measurement.AppServiceTask;
import measurement.BatchUploader;
import measurement.ConfigHelper;
import measurement.ConsentCheckTask;
import measurement.ConsentCoordinator;
import measurement.ConsentListener;
import measurement.ConsentManager;
import measurement.ConsentSettings;
import measurement.ConsentState;
import measurement.ConsentTask;
import measurement.ConsentType;
import measurement.DelayedTask;
import measurement.DmaConsentSettings;
import measurement.EventInterceptor;
import measurement.EventProcessor;
import measurement.EventRecord;
import measurement.EventStore;
import measurement.FirstOpenStore;
import measurement.FlagConstants;
import measurement.GoogleAppIdHelper;
import measurement.InstallReferrerClient;
import measurement.InterceptorHolder;
import measurement.JobSchedulerHelper;
import measurement.JobServiceHelper;
import measurement.LogSink;
import measurement.MeasurementLogger;
import measurement.MeasurementMetadata;
import measurement.MeasurementOptions;
import measurement.MeasurementPreferences;
import measurement.MeasurementRuntime;
import measurement.MeasurementUtils;
import measurement.RuntimeComponent;
import measurement.ScreenEventParams;
import measurement.ScreenEventSender;
import measurement.ScreenTrackingService;
import measurement.ServiceConnector;
import measurement.ServiceInfo;
import measurement.SessionStarter;
import measurement.TaskQueue;
import measurement.TriggerReceiver;
import measurement.TriggerUri;
import measurement.UpdateServiceInfoTask;
import menu.MenuState;
import message.PendingMessage;
import messenger.MessengerBinder;
import messenger.MessengerClient;
import messenger.MessengerRequest;
import messenger.MessengerTask;
import monitor.HealthMonitorSetup;
import network.NetworkMonitor;
import queue.RunnableQueue;
import text.ReasonBuilder;
import upload.MeasurementJobService;
import upload.UploadRequest;
import util.CommonUtils;
import util.ContextWrappers;
import widget.MenuPresenter;
import widget.PopupHelper;
import widget.TextHolder;
import wrapper.ResultWrapper;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbq;
import com.google.android.gms.internal.measurement.zzcu;
import com.google.android.gms.internal.measurement.zzdd;
import com.google.android.gms.internal.measurement.zzin;
import com.google.android.gms.internal.measurement.zzql;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.common.util.concurrent.Futures;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Instances are plain value holders; each of kinds 4, 16 and 19 hands this same instance back to
 * an executor or handler, so those objects can run more than once.
 */
public final class TaskRunnable implements Runnable {
   /**
    * Selects the branch in run(); final, so one instance never changes role.
    */
   public final int kind;
   /**
    * Usually the object acted on or the value delivered; mutable because kind 19 replaces it with
    * the next queued task.
    */
   public Object target;
   /**
    * Usually the owning component or argument for the branch; typed constructors reject a null
    * owner here through Objects.requireNonNull.
    */
   public Object payload;

   /**
    * Leaves target and payload null, so code using this constructor must assign the public fields
    * before the instance is run.
    */
   public TaskRunnable() {
      this.kind = 28;
   }

   /**
    * Completes one trigger registration once its future has finished: a failure is reported to the
    * UploadRequest, while success resets the consent manager's registration state and moves on to
    * the next pending trigger.
    */
   private final void registerTrigger() {
      UploadRequest request = (UploadRequest)this.payload;
      ServiceFuture future = (ServiceFuture)this.target;
      try {
         // Guava's getDone never blocks; it expects a finished future and throws
         // IllegalStateException otherwise, which the RuntimeException handler below turns into a
         // request failure.
         Futures.getDone(future);
      } catch (ExecutionException e) {
         request.fail(e.getCause());
         return;
      } catch (RuntimeException | Error e) {
         request.fail(e);
         return;
      }

      ConsentManager consentManager = request.consentManager;
      // The registration flags below are read from the worker thread, so the write must happen
      // there too.
      consentManager.checkOnWorkerThread();
      request.clearPending();
      // Clearing the in-progress flag and setting the attempt counter back to 1 lets the next
      // trigger start with a fresh attempt count.
      consentManager.registrationInProgress = false;
      consentManager.registrationAttempt = 1;
      MeasurementLogger logger = consentManager.runtime.logger;
      MeasurementRuntime.requireInit(logger);
      TriggerUri trigger = request.trigger;
      logger.debug.logWithArg(trigger.uri, "Successfully registered trigger URI");
      // Continues with any triggers still queued, so registrations proceed one after another
      // rather than stopping after one success.
      consentManager.processTriggers();
   }

   /**
    * Finishes a SubscriptionRequest on its dispatcher. A cancelled request or one that is no
    * longer active only frees the pending slot and starts the next request; an active request
    * delivers its result to the LiveData unless the dispatcher is paused.
    */
   private final void completeRequest() {
      SubscriptionRequest request = (SubscriptionRequest)this.payload;
      Object result = this.target;
      // A cancelled request never publishes its result, even if it is still the dispatcher's
      // active request.
      if (request.cancelled.get()) {
         LiveDataDispatcher dispatcher = request.dispatcher;
         if (dispatcher.pendingRequest == request) {
            SystemClock.uptimeMillis();
            dispatcher.pendingRequest = null;
            dispatcher.executeNext();
         }
      } else {
         LiveDataDispatcher dispatcher = request.dispatcher;
         // A request that was superseded as active may still occupy the pending slot; clearing it
         // there is what lets executeNext start the following request.
         if (dispatcher.activeRequest != request) {
            if (dispatcher.pendingRequest == request) {
               SystemClock.uptimeMillis();
               dispatcher.pendingRequest = null;
               dispatcher.executeNext();
            }
         } else if (!dispatcher.paused) {
            SystemClock.uptimeMillis();
            dispatcher.activeRequest = null;
            MutableLiveData<Object> liveData = dispatcher.liveData;
            // With no LiveData attached the result is dropped, but activeRequest is still cleared
            // above.
            if (liveData != null) {
               // Deliver directly on the main thread, otherwise post the value
               if (Looper.myLooper() == Looper.getMainLooper()) {
                  liveData.setValue(result);
               } else {
                  liveData.postValue(result);
               }
            }
         }
      }

      // Set on every path through this method, including cancelled and paused requests.
      request.state = 3;
   }

   /**
    * Handles a bound service for the messenger client under the client's lock: a usable binder
    * moves the client to state 2 and starts a MessengerTask, and a null binder or a binder that
    * fails to wrap fails every pending request with code 0.
    */
   private final void onServiceConnected() {
      MessengerClient client = (MessengerClient)this.target;
      IBinder binder = (IBinder)this.payload;
      // State, binder and pending requests are shared with other threads of the client, so all of
      // them change only while holding the client monitor.
      synchronized(client) {
         if (binder != null) {
            try {
               // Wrapping can throw RemoteException; the client is then failed and left without a
               // binder.
               client.binder = new MessengerBinder(binder);
            } catch (RemoteException e) {
               client.failPending(0, e.getMessage());
               return;
            }

            // The state is updated before the MessengerTask is queued, so that task sees the
            // connected state when it runs.
            client.state = 2;
            client.runnableQueue.executor.execute(new MessengerTask(client, 0));
            return;
         }

         // A null binder is treated like a failed connection, with the same failure code 0.
         client.failPending(0, "Null service connection");
      }
   }

   /**
    * Fires when a messenger request has waited too long; it fails the request with a TimeoutError
    * and lets the client continue with its next request.
    */
   private final void timeoutRequest() {
      MessengerClient client = (MessengerClient)this.target;
      int id = ((MessengerRequest)this.payload).id;
      synchronized(client) {
         // Looking the id up again under the lock resolves the race with a response: if the
         // request was already answered and removed, the timeout does nothing.
         MessengerRequest request = client.pendingRequests.get(id);
         if (request != null) {
            Log.w("MessengerIpcClient", "Timing out request: " + id);
            client.pendingRequests.remove(id);
            request.fail(new TimeoutError("Timed out waiting for response", null));
            // Removing the timed-out request first keeps processNext from seeing it again.
            client.processNext();
         }
      }
   }

   /**
    * Shows the overflow popup against the presenter's anchor view once that view is attached,
    * records it as the active popup, and then clears the pending anchor reference.
    */
   private final void updateAnchorView() {
      MenuPresenter presenter = (MenuPresenter)this.payload;
      MenuState menu = presenter.menu;
      if (menu != null) {
         ResultWrapper anchorInfo = menu.anchorInfo;
         if (anchorInfo != null) {
            ((ActionMenuView)anchorInfo.value).getClass();
         }
      }

      View anchorView = presenter.anchorView;
      // A null window token means the view is not attached to a window, so showing a popup now
      // would have nothing to anchor to; the popup is then skipped.
      if (anchorView != null && anchorView.getWindowToken() != null) {
         PopupHelper popup = (PopupHelper)this.target;
         // An already visible popup is only recorded; a hidden one is shown only if it has an
         // anchor set.
         if (popup.isShowing()) {
            presenter.activePopup = popup;
         } else if (popup.anchor != null) {
            popup.show(0, 0, false, false);
            presenter.activePopup = popup;
         }
      }

      // Cleared on every path, so this runnable is not treated as pending after it has run once,
      // whether or not the popup appeared.
      presenter.pendingAnchor = null;
   }

   /**
    * Applies an asynchronously loaded typeface to the held TextView only while the holder still
    * exists and still waits for its font.
    */
   private final void applyTypeface() {
      // The holder is reached through a WeakReference, so it may already be collected; then the
      // typeface is dropped.
      TextHolder holder = (TextHolder)((WeakReference)this.target).get();
      if (holder != null) {
         // If the flag has been cleared meanwhile, the loaded typeface is ignored so it does not
         // overwrite a font chosen in the meantime.
         if (holder.asyncFontPending) {
            TextView textView = holder.textView;
            Typeface typeface = (Typeface)this.payload;
            textView.setTypeface(typeface);
            holder.typeface = typeface;
         }
      }
   }

   @Override
   public final void run() {
      // Each case casts target and payload to the types its constructor stored; the default branch
      // covers every kind above 28.
      switch(this.kind) {
      // Hands the request in target to the dispatcher in payload.
      case 0:
         ((TaskDispatcher)this.payload).dispatch((ServiceRequest)this.target);
         return;
      // The callback held by the StateHolder may be null, in which case the loaded typeface is
      // simply discarded.
      case 1: {
         TypefaceHolder typefaceHolder = (TypefaceHolder)((StateHolder)this.target).callback;
         if (typefaceHolder != null) {
            typefaceHolder.onTypefaceRetrieved((Typeface)this.payload);
         }

         return;
      }
      // Passes payload unchanged to the ResultConsumer, so null is delivered as null.
      case 2:
         ((ResultConsumer)this.target).accept(this.payload);
         return;
      // Hands the pending message in target to the dispatcher in payload.
      case 3:
         ((TaskDispatcher)this.payload).dispatchMessage((PendingMessage)this.target);
         return;
      // Runs in two steps: task.prepare() is called on each run, and on the main thread the same
      // runnable is posted to the task's worker handler instead of uploading there.
      case 4: {
         ConsentTask task = (ConsentTask)this.target;
         task.prepare();
         if (ExecutorFlags.isMainThread()) {
            // Posting this instance again means the upload check happens when the worker runs it,
            // not on the main thread.
            task.getWorker().post(this);
         } else {
            BatchUploader uploader = (BatchUploader)this.payload;
            // A non-zero lastUpload marks a scheduled upload; it is reset to 0 before uploadNow so
            // the same schedule is consumed only once.
            boolean scheduled = uploader.lastUpload != 0L;
            uploader.lastUpload = 0L;
            if (scheduled) {
               uploader.uploadNow();
            }
         }

         return;
      }
      // Queries the install referrer service with the app's package name on the measurement task
      // queue; a null response or any exception is only logged.
      case 5: {
         InstallReferrerClient client = (InstallReferrerClient)this.payload;
         MeasurementRuntime runtime = client.holder.runtime;
         TaskQueue taskQueue = runtime.taskQueue;
         MeasurementRuntime.requireInit(taskQueue);
         // verifyOnQueue checks that this code is on the runtime's task queue thread before the
         // service is called.
         taskQueue.verifyOnQueue();
         Bundle request = new Bundle();
         request.putString("package_name", client.packageName);
         zzbq service = (zzbq)this.target;
         try {
            if (service.zze(request) == null) {
               MeasurementLogger logger = runtime.logger;
               MeasurementRuntime.requireInit(logger);
               logger.error.log("Install Referrer Service returned a null response");
            }
         } catch (Exception e) {
            MeasurementLogger logger = runtime.logger;
            MeasurementRuntime.requireInit(logger);
            logger.error.logWithArg(e.getMessage(), "Exception occurred while retrieving the Install Referrer");
         }

         TaskQueue queue = runtime.taskQueue;
         MeasurementRuntime.requireInit(queue);
         queue.verifyOnQueue();
         throw new IllegalStateException("Unexpected call on client side");
      }
      // Brings up the measurement runtime on its task queue: it creates and registers the app
      // service, metadata, event store, screen service and job helper, initialises utils,
      // preferences and identity, applies consent defaults, and schedules uploads and trigger
      // fetching.
      case 6: {
         MeasurementRuntime runtime = (MeasurementRuntime)this.payload;
         TaskQueue taskQueue = runtime.taskQueue;
         MeasurementRuntime.requireInit(taskQueue);
         // Every later step writes shared runtime state, so the whole sequence must run on the
         // runtime's own task queue.
         taskQueue.verifyOnQueue();
         MeasurementOptions options = runtime.options;
         options.runtime.getClass();
         // Each component is created, registered and then stored on the runtime, which makes it
         // reachable by the later steps that look it up through the runtime.
         AppServiceTask appService = new AppServiceTask(runtime);
         appService.initialize();
         runtime.appService = appService;
         ReferrerParams params = (ReferrerParams)this.target;
         zzdd initParams = params.parameters;
         // Launch parameters are optional; without them the initial timestamp passed to the
         // metadata is 0.
         long initTimestamp = initParams == null ? 0L : initParams.zza;
         long timestamp = params.timestamp;
         MeasurementMetadata metadata = new MeasurementMetadata(runtime, timestamp, initTimestamp);
         metadata.register();
         runtime.metadata = metadata;
         EventStore eventStore = new EventStore(runtime);
         eventStore.register();
         runtime.eventStore = eventStore;
         ScreenTrackingService screenService = new ScreenTrackingService(runtime);
         screenService.register();
         runtime.screenService = screenService;
         MeasurementUtils utils = runtime.utils;
         // Utils, preferences, identity and jobs each guard against a second start with this
         // check, so running kind 6 twice throws IllegalStateException.
         if (utils.initialized) {
            throw new IllegalStateException("Can't initialize twice");
         }

         utils.checkOnWorkerThread();
         // SecureRandom supplies the random id; zero counts as unset, so a zero draw is retried
         // once and a second zero only adds a warning log.
         Random random = new SecureRandom();
         long randomId = random.nextLong();
         if (randomId == 0L) {
            randomId = random.nextLong();
            if (randomId == 0L) {
               MeasurementLogger utilsLogger = utils.runtime.logger;
               MeasurementRuntime.requireInit(utilsLogger);
               utilsLogger.warning.log("Utils falling back to Random for random id");
            }
         }

         utils.randomId.set(randomId);
         MeasurementRuntime utilsRuntime = utils.runtime;
         // Each component bumps the shared initCount when it finishes; the total is compared with
         // initTotal near the end of this branch.
         utilsRuntime.initCount.incrementAndGet();
         utils.initialized = true;
         MeasurementPreferences preferences = runtime.preferences;
         if (preferences.initialized) {
            throw new IllegalStateException("Can't initialize twice");
         }

         // Opens the private measurement preference file; the has_been_opened flag read next is
         // false only until the first start writes it.
         preferences.prefs = preferences.runtime.context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
         preferences.hasBeenOpened = preferences.prefs.getBoolean("has_been_opened", false);
         // The in-memory hasBeenOpened keeps the value read before the write, so it stays false
         // for the whole first run.
         if (!preferences.hasBeenOpened) {
            SharedPreferences.Editor editor = preferences.prefs.edit();
            editor.putBoolean("has_been_opened", true);
            editor.apply();
         }

         // The flag value is floored at 0, and checkArgument then requires it to be positive: a
         // flag of -5 becomes 0 and throws IllegalArgumentException.
         long interval = Math.max(0L, ((Long)FlagConstants.healthMonitorIntervalMs.get(null)).longValue());
         HealthMonitorSetup healthMonitor = new HealthMonitorSetup();
         Objects.requireNonNull(preferences);
         healthMonitor.preferences = preferences;
         Preconditions.checkNotEmpty("health_monitor");
         Preconditions.checkArgument(interval > 0L);
         healthMonitor.startKey = "health_monitor:start";
         healthMonitor.countKey = "health_monitor:count";
         healthMonitor.valueKey = "health_monitor:value";
         healthMonitor.interval = interval;
         preferences.healthMonitor = healthMonitor;
         // Preferences count as initialised only after the health monitor keys and interval are
         // set.
         preferences.runtime.initCount.incrementAndGet();
         preferences.initialized = true;
         MeasurementMetadata identity = runtime.metadata;
         if (identity.initialized) {
            throw new IllegalStateException("Can't initialize twice");
         }

         MeasurementRuntime owner = identity.runtime;
         MeasurementLogger logger = owner.logger;
         MeasurementRuntime.requireInit(logger);
         logger.verbose.logWithArgs("sdkVersion bundled with app, dynamiteVersion", identity.sdkVersion, identity.dynamiteVersion);
         Context context = owner.context;
         String packageName = context.getPackageName();
         PackageManager packageManager = context.getPackageManager();
         String installer = "unknown";
         int versionCode;
         String versionName;
         String appName;
         // Without a PackageManager all identity values fall back to Integer.MIN_VALUE for the
         // version code and "Unknown" for version and app name.
         if (packageManager == null) {
            MeasurementRuntime.requireInit(logger);
            AppIdentity appIdentity = MeasurementLogger.wrapAppId(packageName);
            logger.error.logWithArg(appIdentity, "PackageManager is null, app identity information might be inaccurate. appId");
            versionCode = Integer.MIN_VALUE;
            versionName = "Unknown";
            appName = "Unknown";
         } else {
            versionName = "Unknown";
            try {
               // An IllegalArgumentException here is logged and leaves the installer as "unknown".
               installer = packageManager.getInstallerPackageName(packageName);
            } catch (IllegalArgumentException e) {
               MeasurementRuntime.requireInit(logger);
               AppIdentity appIdentity = MeasurementLogger.wrapAppId(packageName);
               logger.error.logWithArg(appIdentity, "Error retrieving app installer package name. appId");
            }

            // A null installer is recorded as "manual_install", and the one named installer
            // package is recorded as an empty string; any other name is kept as returned.
            if (installer == null) {
               installer = "manual_install";
            } else if ("com.android.vending".equals(installer)) {
               installer = "";
            }

            appName = "Unknown";
            try {
               // Flag 0 asks for basic package info only; a null result keeps the Unknown defaults
               // and Integer.MIN_VALUE.
               PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
               if (packageInfo != null) {
                  CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                  if (!TextUtils.isEmpty(applicationLabel)) {
                     appName = applicationLabel.toString();
                  } else {
                     appName = "Unknown";
                  }

                  versionName = packageInfo.versionName;
                  versionCode = packageInfo.versionCode;
               } else {
                  versionCode = Integer.MIN_VALUE;
                  versionName = "Unknown";
                  appName = "Unknown";
               }
            } catch (PackageManager.NameNotFoundException e) {
               // getPackageInfo throws before versionName is assigned, so only the version code
               // needs a fallback here; versionName and appName keep "Unknown".
               MeasurementRuntime.requireInit(logger);
               AppIdentity appIdentity = MeasurementLogger.wrapAppId(packageName);
               logger.error.logWithArgs("Error retrieving package info. appId, appName", appIdentity, appName);
               versionCode = Integer.MIN_VALUE;
            }
         }

         identity.packageName = packageName;
         identity.installerPackage = installer;
         identity.versionName = versionName;
         identity.versionCode = versionCode;
         identity.appName = appName;
         identity.installTimestamp = 0L;
         // Each known state code maps to exactly one log line; state 0 logs collection as enabled,
         // and any code outside the listed ones logs both a disabled notice and an internal error.
         int state = owner.getState();
         if (state != 0) {
            if (state != 1) {
               if (state != 3) {
                  if (state != 4) {
                     if (state != 6) {
                        if (state != 7) {
                           if (state != 8) {
                              MeasurementRuntime.requireInit(logger);
                              logger.info.log("App measurement disabled");
                              MeasurementRuntime.requireInit(logger);
                              logger.internalError.log("Invalid scion state in identity");
                           } else {
                              MeasurementRuntime.requireInit(logger);
                              logger.info.log("App measurement disabled due to denied storage consent");
                           }
                        } else {
                           MeasurementRuntime.requireInit(logger);
                           logger.info.log("App measurement disabled via the global data collection setting");
                        }
                     } else {
                        MeasurementRuntime.requireInit(logger);
                        logger.notice.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                     }
                  } else {
                     MeasurementRuntime.requireInit(logger);
                     logger.info.log("App measurement disabled via the manifest");
                  }
               } else {
                  MeasurementRuntime.requireInit(logger);
                  logger.info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
               }
            } else {
               MeasurementRuntime.requireInit(logger);
               logger.info.log("App measurement deactivated via the manifest");
            }
         } else {
            MeasurementRuntime.requireInit(logger);
            logger.verbose.log("App measurement collection enabled");
         }

         // The app id starts as an empty string, so a failed or empty lookup still leaves a
         // non-null value on the identity.
         identity.googleAppId = "";
         try {
            // An IllegalStateException from the resolver is logged and the empty id is kept; the
            // enabled message is logged only when state is 0.
            String googleAppId = GoogleAppIdHelper.resolve(context, owner.versionHolder);
            identity.googleAppId = !TextUtils.isEmpty(googleAppId) ? googleAppId : "";
            if (state == 0) {
               MeasurementRuntime.requireInit(logger);
               logger.verbose.logWithArgs("App measurement enabled for app package, google app id", identity.packageName, identity.googleAppId);
            }
         } catch (IllegalStateException e) {
            MeasurementRuntime.requireInit(logger);
            AppIdentity appIdentity = MeasurementLogger.wrapAppId(packageName);
            logger.error.logWithArgs("Fetching Google App Id failed with exception. appId", appIdentity, e);
         }

         List<String> safelisted = null;
         identity.safelistedEvents = null;
         MeasurementOptions ownerOptions = owner.options;
         ownerOptions.getClass();
         Preconditions.checkNotEmpty("analytics.safelisted_events");
         BaseBundle metadataBundle = ownerOptions.getMetadataBundle();
         MeasurementRuntime optionsRuntime = ownerOptions.runtime;
         Integer resourceId;
         // The metadata key holds a resource id, not the list itself; the string array is loaded
         // from resources below.
         if (metadataBundle == null) {
            MeasurementLogger optionsLogger = optionsRuntime.logger;
            MeasurementRuntime.requireInit(optionsLogger);
            optionsLogger.error.log("Failed to load metadata: Metadata bundle is null");
            resourceId = null;
         } else if (metadataBundle.containsKey("analytics.safelisted_events")) {
            resourceId = metadataBundle.getInt("analytics.safelisted_events");
         } else {
            resourceId = null;
         }

         // A missing resource is logged and the list stays null, which means no safelist is
         // applied.
         if (resourceId != null) {
            try {
               String[] events = optionsRuntime.context.getResources().getStringArray(resourceId);
               if (events != null) {
                  safelisted = Arrays.asList(events);
               }
            } catch (Resources.NotFoundException e) {
               MeasurementLogger optionsLogger = optionsRuntime.logger;
               MeasurementRuntime.requireInit(optionsLogger);
               optionsLogger.error.logWithArg(e, "Failed to load string array from metadata: resource not found");
            }
         }

         // The list is only kept when it is missing or every entry is a valid event name
         boolean keepSafelisted = true;
         // A null list is kept as null; an empty one is rejected with a notice.
         if (safelisted != null) {
            if (safelisted.isEmpty()) {
               MeasurementRuntime.requireInit(logger);
               logger.notice.log("Safelisted event list is empty. Ignoring");
               keepSafelisted = false;
            } else {
               // One invalid entry rejects the whole list: for entries "a", "1bad", "b", if utils
               // rejects "1bad" the loop stops there and the identity keeps null.
               for (String event : safelisted) {
                  MeasurementUtils ownerUtils = owner.utils;
                  MeasurementRuntime.requireReady(ownerUtils);
                  if (!ownerUtils.isValidEventName("safelisted event", event)) {
                     keepSafelisted = false;
                     break;
                  }
               }
            }
         }

         if (keepSafelisted) {
            identity.safelistedEvents = safelisted;
         }

         // contextCheck is 1 only when a PackageManager exists and CommonUtils.checkContext
         // passes; otherwise 0.
         if (packageManager != null) {
            identity.contextCheck = CommonUtils.checkContext(context) ? 1 : 0;
         } else {
            identity.contextCheck = 0;
         }

         // Identity completes last among the components started directly here; the job helper
         // follows with its own guard.
         identity.runtime.initCount.incrementAndGet();
         identity.initialized = true;
         // The job helper is stored on the runtime before its initialisation check, so the later
         // getUploadState call can reach it through runtime.jobs.
         JobSchedulerHelper jobs = new JobSchedulerHelper(runtime);
         jobs.register();
         runtime.jobs = jobs;
         if (jobs.initialized) {
            throw new IllegalStateException("Can't initialize twice");
         }

         jobs.jobScheduler = (JobScheduler)jobs.runtime.context.getSystemService("jobscheduler");
         jobs.runtime.initCount.incrementAndGet();
         jobs.initialized = true;
         MeasurementLogger runtimeLogger = runtime.logger;
         MeasurementRuntime.requireInit(runtimeLogger);
         LogSink info = runtimeLogger.info;
         info.logWithArg(options.getAppVersion(), "App measurement initialized, version");
         MeasurementRuntime.requireInit(runtimeLogger);
         info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
         String debugApp = metadata.getAppPackage();
         if (utils.isDebugApp(debugApp, options.debugPackage)) {
            MeasurementRuntime.requireInit(runtimeLogger);
            info.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
         } else {
            MeasurementRuntime.requireInit(runtimeLogger);
            info.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                  .concat(String.valueOf(debugApp)));
         }

         MeasurementRuntime.requireInit(runtimeLogger);
         LogSink debug = runtimeLogger.debug;
         debug.log("Debug-level message logging enabled");
         int initTotal = runtime.initTotal;
         AtomicInteger initCount = runtime.initCount;
         int initialized = initCount.get();
         LogSink error = runtimeLogger.error;
         // A mismatch is only logged; start-up continues and the runtime is still marked ready.
         if (initTotal != initialized) {
            MeasurementRuntime.requireInit(runtimeLogger);
            error.logWithArgs("Not all components initialized", runtime.initTotal, initCount.get());
         }

         // ready is set before upload scheduling and consent setup, which read components through
         // the runtime.
         runtime.ready = true;
         TaskQueue queue = runtime.taskQueue;
         MeasurementRuntime.requireInit(queue);
         queue.verifyOnQueue();
         MeasurementRuntime.requirePresent(runtime.jobs);
         zzin uploadState = runtime.jobs.getUploadState();
         zzql.zza();
         boolean triggerUrisEnabled = options.isEnabled(null, FlagConstants.triggerUrisEnabled);
         // Trigger support is queried only when the trigger flag is on; either trigger support or
         // upload eligibility registers the receiver, but only upload eligibility schedules the
         // upload job.
         boolean uploadEligible = uploadState == zzin.CLIENT_UPLOAD_ELIGIBLE;
         boolean triggersSupported = false;
         if (triggerUrisEnabled) {
            utils.checkOnWorkerThread();
            triggersSupported = utils.getTriggerUriSupport() == 1L;
         }

         // The receiver serves both trigger URIs and client-side uploads
         if (triggersSupported || uploadEligible) {
            utils.checkOnWorkerThread();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
            filter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
            TriggerReceiver receiver = new TriggerReceiver(utilsRuntime);
            ReceiverCompat.registerReceiver(utilsRuntime.context, receiver, filter, 2);
            MeasurementLogger receiverLogger = utilsRuntime.logger;
            MeasurementRuntime.requireInit(receiverLogger);
            receiverLogger.debug.log("Registered app receiver");
            // The job delay comes from a flag read at start-up.
            if (uploadEligible) {
               MeasurementRuntime.requirePresent(runtime.jobs);
               runtime.jobs.scheduleUpload((Long)FlagConstants.uploadJobDelay.get(null));
            }
         }

         // Starts from the stored consent; manifest defaults may replace it below.
         ConsentSettings consent = preferences.getConsentSettings();
         ConsentState adStorage = options.getConsentDefault("google_analytics_default_allow_ad_storage", false);
         ConsentState analyticsStorage = options.getConsentDefault("google_analytics_default_allow_analytics_storage", false);
         ConsentState uninitialized = ConsentState.UNINITIALIZED;
         ConsentType analyticsType = ConsentType.ANALYTICS_STORAGE;
         ConsentManager consentManager = runtime.consent;
         ConsentSettings manifestConsent;
         // Manifest defaults apply only if at least one storage default is set and source -10 may
         // override the stored consent_source, which defaults to 100 when nothing is stored.
         if ((adStorage != uninitialized || analyticsStorage != uninitialized) && ConsentSettings.canOverride(-10, preferences.getPreferences().getInt("consent_source", 100))) {
            EnumMap<ConsentType, ConsentState> map = new EnumMap<>(ConsentType.class);
            map.put(ConsentType.AD_STORAGE, adStorage);
            map.put(analyticsType, analyticsStorage);
            manifestConsent = new ConsentSettings(map, -10);
         } else if (!TextUtils.isEmpty(runtime.getMetadata().getGoogleAppId())) {
            int source = consent.source;
            if (source == 0 || source == 30 || source == 10 || source == 40) {
               MeasurementRuntime.requireActive(consentManager);
               consentManager.setConsent(new ConsentSettings(-10), false);
            }

            manifestConsent = null;
         } else {
            manifestConsent = null;
         }

         // A manifest-built setting is saved and also becomes the consent passed to applyConsent.
         if (manifestConsent != null) {
            MeasurementRuntime.requireActive(consentManager);
            consentManager.setConsent(manifestConsent, true);
            consent = manifestConsent;
         }

         MeasurementRuntime.requireActive(consentManager);
         // applyConsent receives either the stored settings or the manifest ones chosen above.
         consentManager.applyConsent(consent);
         preferences.checkOnWorkerThread();
         // The stored DMA source decides whether manifest or launch-bundle DMA values may override
         // what is already saved.
         int dmaSource = DmaConsentSettings.parse(preferences.getPreferences().getString("dma_consent_settings", null)).source;
         ConsentState adPersonalization = options.getConsentDefault("google_analytics_default_allow_ad_personalization_signals", true);
         LogSink verbose = runtimeLogger.verbose;
         if (adPersonalization != uninitialized) {
            MeasurementRuntime.requireInit(runtimeLogger);
            verbose.logWithArg(adPersonalization, "Default ad personalization consent from Manifest");
         }

         ConsentState adUserData = options.getConsentDefault("google_analytics_default_allow_ad_user_data", true);
         // A manifest ad user data default wins first, when source -10 may override the stored DMA
         // source.
         if (adUserData != uninitialized && ConsentSettings.canOverride(-10, dmaSource)) {
            MeasurementRuntime.requireActive(consentManager);
            EnumMap<ConsentType, ConsentState> map = new EnumMap<>(ConsentType.class);
            map.put(ConsentType.AD_USER_DATA, adUserData);
            consentManager.setDmaConsent(new DmaConsentSettings(map, -10, null, null), true);
         } else if (!TextUtils.isEmpty(runtime.getMetadata().getGoogleAppId()) && (dmaSource == 0 || dmaSource == 30)) {
            MeasurementRuntime.requireActive(consentManager);
            consentManager.setDmaConsent(new DmaConsentSettings((Boolean)null, -10, (Boolean)null, (String)null), true);
         } else if (TextUtils.isEmpty(runtime.getMetadata().getGoogleAppId())) {
            zzdd launchParams = params.parameters;
            if (launchParams != null) {
               Bundle consentBundle = launchParams.zzd;
               if (consentBundle != null && ConsentSettings.canOverride(30, dmaSource)) {
                  DmaConsentSettings bundleConsent = DmaConsentSettings.fromBundle(30, consentBundle);
                  // Only apply the bundle when it sets at least one consent value
                  for (Object value : bundleConsent.consentMap.values()) {
                     if ((ConsentState)value != uninitialized) {
                        MeasurementRuntime.requireActive(consentManager);
                        consentManager.setDmaConsent(bundleConsent, true);
                        break;
                     }
                  }
               }
            }
         }

         Boolean tcfEnabled = options.getBooleanMetadata("google_analytics_tcf_data_enabled");
         MeasurementRuntime consentRuntime = consentManager.runtime;
         // A missing TCF metadata value counts as enabled; only an explicit false skips the TCF
         // listener.
         if (tcfEnabled == null || tcfEnabled) {
            MeasurementRuntime.requireInit(runtimeLogger);
            debug.log("TCF client enabled.");
            MeasurementRuntime.requireActive(consentManager);
            consentManager.checkOnWorkerThread();
            MeasurementLogger consentLogger = consentRuntime.logger;
            MeasurementRuntime.requireInit(consentLogger);
            consentLogger.debug.log("Register tcfPrefChangeListener.");
            // The listener and its delayed task are created once per consent manager, so repeated
            // registration reuses the same listener object.
            if (consentManager.tcfListener == null) {
               consentManager.tcfTask = new DelayedTask(consentManager, consentRuntime, 2);
               consentManager.tcfListener = new ConsentListener(consentManager);
            }

            MeasurementPreferences consentPreferences = consentRuntime.preferences;
            MeasurementRuntime.requireReady(consentPreferences);
            // SharedPreferences keeps change listeners only weakly, so the strong reference in
            // consentManager.tcfListener is what keeps this one alive.
            consentPreferences.getDefaultPreferences().registerOnSharedPreferenceChangeListener(consentManager.tcfListener);
            MeasurementRuntime.requireActive(consentManager);
            consentManager.checkTcfData();
         }

         FirstOpenStore firstOpen = preferences.firstOpen;
         long firstOpenTime = firstOpen.get();
         long installTime = runtime.installTime;
         // First open is written only when none is stored; 0 means unset.
         if (firstOpenTime == 0L) {
            MeasurementRuntime.requireInit(runtimeLogger);
            verbose.logWithArg(installTime, "Persisting first open");
            firstOpen.set(installTime);
         }

         MeasurementRuntime.requireActive(consentManager);
         ConsentCoordinator coordinator = consentManager.coordinator;
         // The pending value is cleared only when the coordinator is supported and asks for a
         // reset.
         if (coordinator.isSupported() && coordinator.shouldReset()) {
            MeasurementPreferences coordinatorPreferences = coordinator.runtime.preferences;
            MeasurementRuntime.requireReady(coordinatorPreferences);
            coordinatorPreferences.pendingValue.setValue(null);
         }

         // When uploading is impossible, the permission and component checks run only if
         // collection is enabled; the final error is logged in that case too.
         if (!runtime.canUpload()) {
            if (runtime.isCollectionEnabled()) {
               if (!utils.hasPermission("android.permission.INTERNET")) {
                  MeasurementRuntime.requireInit(runtimeLogger);
                  error.log("App is missing INTERNET permission");
               }

               if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                  MeasurementRuntime.requireInit(runtimeLogger);
                  error.log("App is missing ACCESS_NETWORK_STATE permission");
               }

               Context appContext = runtime.context;
               // Component registration is checked only for unrestricted contexts and when options
               // do not skip the check.
               if (!ContextWrappers.of(appContext).isRestricted() && !options.skipsComponentCheck()) {
                  if (!MeasurementUtils.isReceiverEnabled(appContext)) {
                     MeasurementRuntime.requireInit(runtimeLogger);
                     error.log("AppMeasurementReceiver not registered/enabled");
                  }

                  if (!MeasurementUtils.isServiceEnabled(appContext)) {
                     MeasurementRuntime.requireInit(runtimeLogger);
                     error.log("AppMeasurementService not registered/enabled");
                  }
               }

               MeasurementRuntime.requireInit(runtimeLogger);
               error.log("Uploading is not possible. App measurement disabled");
            }
         } else {
            // With an app id, a change from the stored gmp_app_id resets local measurement state
            // before the new id is stored.
            boolean noGoogleAppId = TextUtils.isEmpty(runtime.getMetadata().getGoogleAppId());
            ReasonBuilder instanceIdPref = preferences.instanceIdPref;
            if (!noGoogleAppId) {
               String googleAppId = runtime.getMetadata().getGoogleAppId();
               preferences.checkOnWorkerThread();
               String storedAppId = preferences.getPreferences().getString("gmp_app_id", null);
               // Both ids must be non-empty: on a first run no id is stored yet, so nothing is
               // wiped and the current id is simply saved.
               if (!TextUtils.isEmpty(googleAppId) && !TextUtils.isEmpty(storedAppId)) {
                  Preconditions.checkNotEmpty(googleAppId);
                  if (!googleAppId.equals(storedAppId)) {
                     MeasurementRuntime.requireInit(runtimeLogger);
                     info.log("Rechecking which service to use due to a GMP App Id change");
                     preferences.checkOnWorkerThread();
                     preferences.checkOnWorkerThread();
                     Boolean measurementEnabled;
                     // measurement_enabled is read before the clear so that the user's choice
                     // survives the wipe; when absent, nothing is written back.
                     if (preferences.getPreferences().contains("measurement_enabled")) {
                        measurementEnabled = preferences.getPreferences().getBoolean("measurement_enabled", true);
                     } else {
                        measurementEnabled = null;
                     }

                     // Clearing the editor removes every key in the measurement preferences,
                     // including consent and first open values.
                     SharedPreferences.Editor editor = preferences.getPreferences().edit();
                     editor.clear();
                     editor.apply();
                     if (measurementEnabled != null) {
                        preferences.checkOnWorkerThread();
                        SharedPreferences.Editor enabledEditor = preferences.getPreferences().edit();
                        enabledEditor.putBoolean("measurement_enabled", measurementEnabled);
                        enabledEditor.apply();
                     }

                     // Session, screen service connection, first open and instance id are reset
                     // together, so data under the old app id is not carried over.
                     runtime.getSessionManager().clear();
                     runtime.screenService.reset();
                     runtime.screenService.reconnect();
                     firstOpen.set(installTime);
                     instanceIdPref.setValue(null);
                  }
               }

               // The current id is stored on every start, so the next start compares against it.
               String currentAppId = runtime.getMetadata().getGoogleAppId();
               preferences.checkOnWorkerThread();
               SharedPreferences.Editor editor = preferences.getPreferences().edit();
               editor.putString("gmp_app_id", currentAppId);
               editor.apply();
            }

            // Without analytics storage consent the stored instance id is cleared before it is
            // published.
            if (!preferences.getConsentSettings().isGranted(analyticsType)) {
               instanceIdPref.setValue(null);
            }

            MeasurementRuntime.requireActive(consentManager);
            String instanceId = instanceIdPref.getValue();
            // The consent manager receives whatever instance id remains, which may be null.
            consentManager.instanceId.set(instanceId);
            try {
               // Remote config is detected by class lookup; if the class is absent, stored feature
               // rollouts are cleared and a warning logged.
               utilsRuntime.context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            } catch (ClassNotFoundException e) {
               ReasonBuilder rolloutsPref = preferences.rolloutsPref;
               if (!TextUtils.isEmpty(rolloutsPref.getValue())) {
                  MeasurementRuntime.requireInit(runtimeLogger);
                  runtimeLogger.warning.log("Remote config removed with active feature rollouts");
                  rolloutsPref.setValue(null);
               }
            }

            if (!TextUtils.isEmpty(runtime.getMetadata().getGoogleAppId())) {
               boolean collectionEnabled = runtime.isCollectionEnabled();
               SharedPreferences prefs = preferences.prefs;
               // The deferred collection flag is written only when neither preferences nor options
               // hold a value yet, and it is the opposite of collection enabled.
               if ((prefs == null || !prefs.contains("deferred_analytics_collection")) && !options.isDeferredCollectionConfigured()) {
                  preferences.setDeferredAnalyticsCollection(!collectionEnabled);
               }

               // Collection start-up work runs only when collection is enabled; the session
               // tracker reset below runs either way.
               if (collectionEnabled) {
                  MeasurementRuntime.requireActive(consentManager);
                  consentManager.onCollectionEnabled();
               }

               ConfigHelper configHelper = runtime.configHelper;
               MeasurementRuntime.requireActive(configHelper);
               configHelper.sessionTracker.reset();
               runtime.getScreenService().loadSetting(new AtomicReference<>());
               runtime.getScreenService().storeSetting(preferences.storedSetting.getValue());
            }
         }

         zzql.zza();
         if (options.isEnabled(null, FlagConstants.triggerUrisEnabled)) {
            utils.checkOnWorkerThread();
            if (utils.getTriggerUriSupport() == 1L) {
               // Delay fetching trigger URIs until some time after boot, with a random jitter
               long bootDelay = ((Integer)FlagConstants.bootDelaySeconds.get(null)).intValue() * 1000L + new Random().nextInt(5000);
               runtime.clock.getClass();
               // Trigger fetching waits at least 500 ms: with a flag of 90 and jitter 1234 the
               // target is 91234 ms, so at 60000 ms uptime the delay is 31234 and is logged, while
               // at 200000 ms it becomes 500 and is not logged.
               long delay = Math.max(500L, bootDelay - SystemClock.elapsedRealtime());
               if (delay > 500L) {
                  MeasurementRuntime.requireInit(runtimeLogger);
                  verbose.logWithArg(delay, "Waiting to fetch trigger URIs until some time after boot. Delay in millis");
               }

               MeasurementRuntime.requireActive(consentManager);
               consentManager.checkOnWorkerThread();
               // The delayed task is created once and rescheduled on later starts.
               if (consentManager.triggerTask == null) {
                  consentManager.triggerTask = new DelayedTask(consentManager, consentRuntime, 0);
               }

               consentManager.triggerTask.schedule(delay);
            }
         }

         // Marks start-up as complete in preferences as the last step of kind 6.
         preferences.startupFlag.setValue(true);
         return;
      }
      // Stores or deletes one event record through the event processor, depending on whether its
      // parameter holds a value.
      case 7: {
         SessionStarter starter = (SessionStarter)this.payload;
         starter.processor.verifyReady();
         EventRecord record = (EventRecord)this.target;
         Object value = record.parameter.getValue();
         EventProcessor processor = starter.processor;
         // A null value means the record is deleted; either action happens only when service info
         // exists for the record's app id, and the id must be non-empty.
         if (value == null) {
            processor.getClass();
            String appId = record.appId;
            Preconditions.checkNotEmpty(appId);
            ServiceInfo serviceInfo = processor.getServiceInfo(appId);
            if (serviceInfo != null) {
               processor.deleteRecord(record, serviceInfo);
            }
         } else {
            processor.getClass();
            String appId = record.appId;
            Preconditions.checkNotEmpty(appId);
            ServiceInfo serviceInfo = processor.getServiceInfo(appId);
            if (serviceInfo != null) {
               processor.storeRecord(record, serviceInfo);
            }
         }

         return;
      }
      // Answers a session id request: the receiver gets the stored session id, or null when
      // analytics storage is denied, the session has timed out or no id is stored.
      case 8: {
         RuntimeComponent component = (ConsentManager)this.payload;
         ConfigHelper configHelper = component.runtime.configHelper;
         MeasurementRuntime.requireActive(configHelper);
         MeasurementRuntime configRuntime = configHelper.runtime;
         MeasurementPreferences preferences = configRuntime.preferences;
         MeasurementRuntime.requireReady(preferences);
         Long sessionId;
         if (!preferences.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
            MeasurementLogger logger = configRuntime.logger;
            MeasurementRuntime.requireInit(logger);
            logger.notice.log("Analytics storage consent denied; will not get session id");
            sessionId = null;
         } else {
            MeasurementPreferences sessionPreferences = configRuntime.preferences;
            MeasurementRuntime.requireReady(sessionPreferences);
            configRuntime.clock.getClass();
            // The timeout is checked against the current wall-clock time, so an expired session
            // yields null even if an id is stored.
            if (!sessionPreferences.hasSessionTimedOut(System.currentTimeMillis())) {
               FirstOpenStore storedSession = sessionPreferences.sessionId;
               // A stored 0 means no session, so it is reported as null rather than 0.
               if (storedSession.get() != 0L) {
                  sessionId = storedSession.get();
               } else {
                  sessionId = null;
               }
            } else {
               sessionId = null;
            }
         }

         MeasurementRuntime runtime = component.runtime;
         zzcu receiver = (zzcu)this.target;
         // A RemoteException while sending null is logged and otherwise ignored.
         if (sessionId != null) {
            MeasurementUtils utils = runtime.utils;
            MeasurementRuntime.requireReady(utils);
            utils.sendLong(receiver, sessionId);
         } else {
            try {
               receiver.zzb(null);
            } catch (RemoteException e) {
               MeasurementLogger logger = runtime.logger;
               MeasurementRuntime.requireInit(logger);
               logger.error.logWithArg(e, "getSessionId failed with exception");
            }
         }

         return;
      }
      // Sets the measurement enabled flag from target, passing true as the second argument.
      case 9:
         ((ConsentManager)this.payload).setMeasurementEnabled((Boolean)this.target, true);
         return;
      // Saves proposed DMA consent only if its source may override the stored one, then informs
      // the screen service.
      case 10: {
         RuntimeComponent component = (ConsentManager)this.payload;
         MeasurementRuntime runtime = component.runtime;
         MeasurementPreferences preferences = runtime.preferences;
         MeasurementRuntime.requireReady(preferences);
         preferences.checkOnWorkerThread();
         preferences.checkOnWorkerThread();
         DmaConsentSettings stored = DmaConsentSettings.parse(preferences.getPreferences().getString("dma_consent_settings", null));
         DmaConsentSettings proposed = (DmaConsentSettings)this.target;
         int storedSource = stored.source;
         int proposedSource = proposed.source;
         // The precedence check is applied by canOverride; a rejected proposal is logged with its
         // source and nothing is saved.
         boolean accepted = ConsentSettings.canOverride(proposedSource, storedSource);
         MeasurementLogger logger = runtime.logger;
         if (accepted) {
            SharedPreferences.Editor editor = preferences.getPreferences().edit();
            editor.putString("dma_consent_settings", proposed.serialized);
            editor.apply();
            MeasurementRuntime.requireInit(logger);
            logger.verbose.logWithArg(proposed, "Setting DMA consent(FE)");
            MeasurementRuntime componentRuntime = component.runtime;
            // A service that supports consent checks receives a ConsentCheckTask; otherwise
            // updated service info is sent only when updates are allowed.
            if (componentRuntime.getScreenService().supportsConsentCheck()) {
               ScreenTrackingService screenService = componentRuntime.getScreenService();
               screenService.checkOnWorkerThread();
               screenService.checkInitialized();
               screenService.runOnService(new ConsentCheckTask(screenService, 1));
            } else {
               ScreenTrackingService screenService = componentRuntime.getScreenService();
               screenService.checkOnWorkerThread();
               screenService.checkInitialized();
               if (screenService.canSendUpdates()) {
                  ServiceInfo serviceInfo = screenService.buildServiceInfo(false);
                  screenService.runOnService(new UpdateServiceInfoTask(screenService, serviceInfo));
               }
            }
         } else {
            MeasurementRuntime.requireInit(logger);
            logger.info.logWithArg(proposedSource, "Lower precedence consent source ignored, proposed source");
         }

         return;
      }
      // Installs an event interceptor on the consent manager on the worker thread.
      case 11: {
         ConsentManager consentManager = ((AppMeasurementDynamiteService)this.payload).runtime.consent;
         MeasurementRuntime.requireActive(consentManager);
         EventInterceptor interceptor = (EventInterceptor)this.target;
         consentManager.checkOnWorkerThread();
         consentManager.checkInitialized();
         InterceptorHolder current = consentManager.interceptor;
         // Setting the same interceptor again, or any interceptor when none is set, is accepted;
         // replacing a different existing one fails the state check.
         if (interceptor != current) {
            Preconditions.checkState(current == null, "EventInterceptor already set.");
         }

         consentManager.interceptor = interceptor;
         return;
      }
      // Queues new trigger URIs and starts processing them; below API level 30 the list is
      // ignored.
      case 12: {
         ConsentManager consentManager = (ConsentManager)this.target;
         consentManager.checkOnWorkerThread();
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            MeasurementPreferences preferences = consentManager.runtime.preferences;
            MeasurementRuntime.requireReady(preferences);
            SparseArray timestamps = preferences.getTriggerTimestamps();
            for (TriggerUri trigger : (List<TriggerUri>)this.payload) {
               int source = trigger.source;
               // Skip triggers that are not newer than the one already stored for their source
               if (timestamps.contains(source) && (Long)timestamps.get(source) >= trigger.timestamp) {
                  continue;
               }

               consentManager.getPendingTriggers().add(trigger);
            }

            // Runs even when every trigger was skipped, so already pending triggers still proceed.
            consentManager.processTriggers();
         }

         return;
      }
      // Stores a new override id and notifies the metadata only when a previous id existed and
      // differed.
      case 13: {
         MeasurementRuntime runtime = ((ConsentManager)this.target).runtime;
         MeasurementMetadata metadata = runtime.getMetadata();
         String previous = metadata.overrideId;
         String current = (String)this.payload;
         // Going from null to "x" stores the id without a change callback; "x" to "y" triggers
         // one, and "x" to null also counts as changed.
         boolean changed = previous != null && !previous.equals(current);
         metadata.overrideId = current;
         if (changed) {
            runtime.getMetadata().onOverrideIdChanged();
         }

         return;
      }
      // Sends the current screen to the connected service; with no service the send is logged and
      // skipped.
      case 14: {
         ScreenTrackingService screenService = (ScreenTrackingService)this.payload;
         ScreenEventSender sender = screenService.service;
         MeasurementRuntime runtime = screenService.runtime;
         if (sender == null) {
            MeasurementLogger logger = runtime.logger;
            MeasurementRuntime.requireInit(logger);
            logger.error.log("Failed to send current screen to service");
            return;
         }

         try {
            ScreenEventParams screen = (ScreenEventParams)this.target;
            // A null screen is sent as id 0 with null name and class.
            if (screen == null) {
               sender.sendScreen(0L, null, null, runtime.context.getPackageName());
            } else {
               sender.sendScreen(screen.screenInstanceId, screen.screenName, screen.screenClass, runtime.context.getPackageName());
            }

            // onScreenSent runs only after a successful send; a RemoteException skips it.
            screenService.onScreenSent();
         } catch (RemoteException e) {
            MeasurementLogger logger = screenService.runtime.logger;
            MeasurementRuntime.requireInit(logger);
            logger.error.logWithArg(e, "Failed to send current screen to the service");
         }

         return;
      }
      // Reports the disconnected component to the screen service.
      case 15:
         ((ServiceConnector)this.payload).service.onDisconnected((ComponentName)this.target);
         return;
      // Handles a failed connection: the service reference is dropped, and one error code
      // schedules a delayed reconnect while every other code goes to the failure handler.
      case 16: {
         ScreenTrackingService screenService = ((ServiceConnector)this.payload).service;
         screenService.service = null;
         if (((ConnectionStatus)this.target).errorCode == 7777) {
            // The single-thread scheduler is created once and reused for later reconnect attempts.
            if (screenService.reconnectExecutor == null) {
               screenService.reconnectExecutor = Executors.newScheduledThreadPool(1);
            }

            // The delay is read from a flag in milliseconds; the scheduled DelayedRunnable
            // receives this instance and code 3.
            screenService.reconnectExecutor.schedule(new DelayedRunnable(this, 3), ((Long)FlagConstants.reconnectDelayMs.get(null)).longValue(), TimeUnit.MILLISECONDS);
         } else {
            screenService.handleConnectionFailure();
         }

         return;
      }
      // Adds a task to the processor's pending list and runs the pending tasks, on the processor's
      // worker thread.
      case 17: {
         EventProcessor processor = (EventProcessor)this.target;
         processor.verifyReady();
         processor.getWorker().checkOnWorkerThread();
         // The list is created lazily the first time a task arrives.
         if (processor.pendingTasks == null) {
            processor.pendingTasks = new ArrayList<>();
         }

         processor.pendingTasks.add((Runnable)this.payload);
         processor.runPendingTasks();
         return;
      }
      // Logs and finishes the job whose parameters are in payload.
      case 18: {
         MeasurementJobService jobService = (MeasurementJobService)this.target;
         Log.v("FA", "[sgtm] AppMeasurementJobService processed last Scion upload request.");
         ((JobServiceHelper)jobService.service).finishJob((JobParameters)this.payload);
         return;
      }
      // Drains a RunnableQueue with this one runnable: each task's throwable goes to the error
      // reporter so later tasks still run, and an empty queue ends the loop.
      case 19: {
         int processed = 0;
         RunnableQueue queue;
         do {
            // Up to 16 tasks run per pass: after the 16th, processed reaches 16 and the loop exits
            // with the 17th task already fetched into target.
            try {
               ((Runnable)this.target).run();
            } catch (Throwable e) {
               ErrorReporter.handleException(DefaultReporter.INSTANCE, e);
            }

            queue = (RunnableQueue)this.payload;
            Runnable next = queue.nextTask();
            if (next == null) {
               return;
            }

            // The fetched task is kept in target so that after the hand-back it runs first.
            this.target = next;
         } while (++processed < 16);

         // After a batch of tasks, hand this worker back to the executor so other work can run
         QueueExecutor executor = queue.executor;
         executor.getClass();
         // Handing this runnable back to the executor lets other work run between batches; the
         // queue resumes with the task held in target.
         executor.dispatch(queue, this);
         return;
      }
      case 20:
         this.registerTrigger();
         return;
      // Unregisters the network callback in target from the monitor's ConnectivityManager.
      case 21:
         ((NetworkMonitor)this.payload).connectivityManager.unregisterNetworkCallback((NetworkStateCallback)this.target);
         return;
      // Unregisters the broadcast receiver in target from the monitor's context.
      case 22:
         ((NetworkMonitor)this.payload).context.unregisterReceiver((NetworkStateReceiver)this.target);
         return;
      case 23:
         this.completeRequest();
         return;
      case 24:
         this.onServiceConnected();
         return;
      case 25:
         this.timeoutRequest();
         return;
      case 26:
         this.updateAnchorView();
         return;
      case 27:
         this.applyTypeface();
         return;
      // Reports the verification exception in payload to the callbacks in target.
      case 28:
         ((VerificationCallbacks)this.target).onVerificationFailed((VerificationException)this.payload);
         return;
      // Every kind above 28 notifies the auth listener with the FirebaseAuth in payload.
      default:
         ((AuthListener)this.target).onAuthChanged((FirebaseAuth)this.payload);
      }
   }

   /**
    * Only kind 20 adds detail: the UploadRequest is appended as a node to the helper; every other
    * kind uses the default Object representation.
    */
   @Override
   public String toString() {
      if (this.kind != 20) {
         return super.toString();
      } else {
         ReasonBuilder helper = CommonUtils.toStringHelper(this);
         ReasonNode node = new ReasonNode(20, false);
         helper.tail.next = node;
         helper.tail = node;
         node.value = (UploadRequest)this.payload;
         return helper.toString();
      }
   }

   /**
    * General constructor: the caller pairs kind with objects of the types that branch casts to.
    */
   public TaskRunnable(int kind, Object target, Object payload) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

   /**
    * Same fields as the general constructor but with the parameters in a different order.
    */
   public TaskRunnable(Object payload, Object target, int kind, boolean swapped) {
      this.kind = kind;
      this.payload = payload;
      this.target = target;
   }

   /**
    * Builds kind 17; the job service is only checked for null and is not stored.
    */
   public TaskRunnable(MeasurementJobService jobService, EventProcessor processor, Runnable task) {
      this.kind = 17;
      this.target = processor;
      this.payload = task;
      Objects.requireNonNull(jobService);
   }

   /**
    * Typed constructors fix their kind and null-check the owner before storing it, so a null owner
    * throws NullPointerException and no runnable is built.
    */
   public TaskRunnable(BatchUploader uploader, ConsentTask task) {
      this.kind = 4;
      this.target = task;
      Objects.requireNonNull(uploader);
      this.payload = uploader;
   }

   public TaskRunnable(InstallReferrerClient client, zzbq service, InstallReferrerClient owner) {
      this.kind = 5;
      this.target = service;
      Objects.requireNonNull(client);
      this.payload = client;
   }

   /**
    * Builds the kind 6 start-up runnable from the runtime and its launch parameters.
    */
   public TaskRunnable(MeasurementRuntime runtime, ReferrerParams params) {
      this.kind = 6;
      this.target = params;
      Objects.requireNonNull(runtime);
      this.payload = runtime;
   }

   public TaskRunnable(SessionStarter starter, EventRecord record) {
      this.kind = 7;
      this.target = record;
      Objects.requireNonNull(starter);
      this.payload = starter;
   }

   public TaskRunnable(ConsentManager consentManager, DmaConsentSettings settings) {
      this.kind = 10;
      this.target = settings;
      Objects.requireNonNull(consentManager);
      this.payload = consentManager;
   }

   public TaskRunnable(ConsentManager consentManager, zzcu receiver) {
      this.kind = 8;
      this.target = receiver;
      Objects.requireNonNull(consentManager);
      this.payload = consentManager;
   }

   public TaskRunnable(ConsentManager consentManager, Boolean enabled) {
      this.kind = 9;
      this.target = enabled;
      Objects.requireNonNull(consentManager);
      this.payload = consentManager;
   }

   public TaskRunnable(ServiceConnector connector, ComponentName component) {
      this.kind = 15;
      this.target = component;
      Objects.requireNonNull(connector);
      this.payload = connector;
   }

   public TaskRunnable(ServiceConnector connector, ConnectionStatus status) {
      this.kind = 16;
      this.target = status;
      Objects.requireNonNull(connector);
      this.payload = connector;
   }

   public TaskRunnable(ScreenTrackingService screenService, ScreenEventParams screen) {
      this.kind = 14;
      this.target = screen;
      Objects.requireNonNull(screenService);
      this.payload = screenService;
   }

   public TaskRunnable(AppMeasurementDynamiteService service, EventInterceptor interceptor) {
      this.kind = 11;
      this.target = interceptor;
      Objects.requireNonNull(service);
      this.payload = service;
   }
}
