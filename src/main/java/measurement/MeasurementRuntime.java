/*
 * Builds the measurement components around the application context, then answers whether
 * collection may run and whether uploads are possible. Components reach each other through this
 * object's fields, so construction order matters. The require helpers throw IllegalStateException
 * when a component is missing or not initialized. The collection state is worked out again on
 * every call, and the first blocking source decides it.
 */
package measurement;

import android.content.Context;
import android.content.res.Resources;
import java.time.Clock;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import util.ContextWrappers;

public final class MeasurementRuntime {
   public final Context context;
   public final AtomicInteger initCount = new AtomicInteger();
   public int initTotal;
   /**
    * Declared before installTime because field initializers run in order, so the clock exists when
    * installTime reads it.
    */
   public final Clock clock = Clock.systemUTC();
   /** When this runtime was created; stored as the first open time on the first launch. */
   public final long installTime = this.clock.millis();
   /** The package whose resources hold the google app id. */
   public final String versionHolder;
   public final TaskQueue taskQueue;
   public final MeasurementLogger logger;
   public final MeasurementOptions options;
   public final MeasurementUtils utils;
   public final MeasurementPreferences preferences;
   public final ConsentManager consent;
   public final ConfigHelper configHelper;
   public AppServiceTask appService;
   public MeasurementMetadata metadata;
   public EventStore eventStore;
   public ScreenTrackingService screenService;
   public JobSchedulerHelper jobs;
   public volatile boolean ready;
   /** In-memory session values, dropped when the app id changes. */
   private final HashMap<String, Long> sessionValues = new HashMap<>();

   public MeasurementRuntime(Context context) {
      // The application context outlives any activity or service context passed in.
      this.context = context.getApplicationContext();
      this.versionHolder = this.context.getPackageName();
      // taskQueue and logger come first because later components reach them through these fields,
      // for example checkOnWorkerThread and the utils' error logging.
      this.taskQueue = start(new TaskQueue(this));
      this.logger = start(new MeasurementLogger(this));
      // options is neither registered nor initialized here. utils and preferences are only
      // registered, so they add to initTotal without adding to initCount.
      this.options = new MeasurementOptions(this);
      this.utils = new MeasurementUtils(this);
      this.utils.register();
      this.preferences = new MeasurementPreferences(this);
      this.preferences.register();
      this.consent = start(new ConsentManager(this));
      this.configHelper = start(new ConfigHelper(this));
   }

   /**
    * Registers and then initializes. A component whose register already initializes, as
    * ScreenTrackingService's does, would throw here.
    */
   private static <T extends RuntimeComponent> T start(T component) {
      component.register();
      component.initialize();
      return component;
   }

   public static void requireInit(RuntimeComponent component) {
      if (component == null || !component.initialized) {
         throw new IllegalStateException("Component not initialized");
      }
   }

   public static void requireReady(RuntimeComponent component) {
      requireInit(component);
   }

   public static void requireActive(RuntimeComponent component) {
      requireInit(component);
   }

   public static void requirePresent(Object component) {
      if (component == null) {
         throw new IllegalStateException("Component not created");
      }
   }

   /** 0 when measurement is enabled, else the reason it is not (kind 6 logs each). */
   public int getState() {
      // The checks run in a fixed order and the first match wins. A missing meta-data key gives
      // null, which matches neither TRUE.equals nor FALSE.equals. Example: deactivated true
      // together with measurement_enabled false gives 1.
      if (Boolean.TRUE.equals(this.options.getBooleanMetadata("firebase_analytics_collection_deactivated"))) {
         return 1;
      } else if (!this.preferences.getPreferences().getBoolean("measurement_enabled", true)) {
         return 3;
      } else if (Boolean.FALSE.equals(this.options.getBooleanMetadata("firebase_analytics_collection_enabled"))) {
         return 4;
      }

      Resources resources = this.context.getResources();
      // getIdentifier gives 0 when the app has no such bool resource, and that skips this check.
      int deactivated = resources.getIdentifier("firebase_analytics_collection_deactivated", "bool", this.context.getPackageName());
      if (deactivated != 0 && resources.getBoolean(deactivated)) {
         return 6;
      } else if (Boolean.FALSE.equals(this.options.getBooleanMetadata("firebase_data_collection_default_enabled"))) {
         return 7;
      }

      return this.preferences.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE) ? 0 : 8;
   }

   public boolean isCollectionEnabled() {
      return this.getState() == 0;
   }

   public MeasurementMetadata getMetadata() {
      requireInit(this.metadata);
      return this.metadata;
   }

   public ScreenTrackingService getScreenService() {
      requireInit(this.screenService);
      return this.screenService;
   }

   /**
    * Returns the live map, so a change made by one caller is seen by all the others.
    */
   public HashMap<String, Long> getSessionManager() {
      return this.sessionValues;
   }

   /** Both network permissions, and the receiver and service unless they need no check. */
   public boolean canUpload() {
      // Precedence groups this as: INTERNET and ACCESS_NETWORK_STATE, and then one of restricted,
      // skipsComponentCheck, or both the receiver and the service enabled.
      return this.utils.hasPermission("android.permission.INTERNET")
            && this.utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
            && (ContextWrappers.of(this.context).isRestricted() || this.options.skipsComponentCheck()
               || MeasurementUtils.isReceiverEnabled(this.context) && MeasurementUtils.isServiceEnabled(this.context));
   }
}
