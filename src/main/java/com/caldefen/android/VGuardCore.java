package com.caldefen.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.support.permission.VGuardPermissionManager;
import com.caldefen.android.vguard.AppInBackgroundFinder;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.MemoryConfiguration;
import com.caldefen.android.vguard.VGException;
import com.caldefen.android.vguard.VGExceptionHandler;
import com.caldefen.android.vguard.VGuard;
import com.caldefen.android.vguard.VGuardFactory;
import com.caldefen.android.vguard.VGuardLifecycleHook;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's core: started once per process from the factory's looper thread, it opens the SDK's
 * storage, starts VOS through VosStarter, runs the scans and tells the app through local
 * broadcasts. The app holds it as its VGuard.
 */
public final class VGuardCore implements VGuard, LocationCallback {
    public static final String TAG = VGuardCore.class.getSimpleName();
    public static VGuardCore instance;
    static VGuardFactory.Builder appConfig;
    static SharedPreferences preferences;
    static IntegrityChecker integrityChecker;
    static int retryCount;
    static final InitState initState = new InitState();
    private static PermissionListener permissionListener;

    /** Receives the outcome of the start-up's permission step. */
    interface PermissionListener {
        void onPermissionResult(PermissionResponse response, String cause);
    }

    /** Whether the engine load ended well, so that VOS_READY may go out. */
    static final class InitState {
        private volatile boolean ready;

        boolean isReady() {
            return ready;
        }
    }

    final Context context;
    VGExceptionHandler exceptionHandler;
    private int maximumNetworkRetryTime;
    private boolean arbitraryNetworking = true;
    VosStarter vosStarter;
    MemoryConfiguration memoryConfiguration;
    byte[] dataBuffer = new byte[32];
    byte[] byteSequence = new byte[0];
    byte[] cryptoKey;
    int[] sequenceLengths = {0};
    int[] listLengths = {0};
    Intent resultIntent;
    volatile boolean skipLock;
    private volatile boolean locked;
    LocationComponent locationComponent;
    VTrackWebService serviceManager;
    private boolean serviceStarted;
    private volatile boolean failed;
    private TaskResult initResult;
    private LockActionReceiver lockReceiver;
    ScanController scanController;
    private DeviceProfile deviceProfile;
    private String registration;
    private int setupState;

    VGuardCore(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.exceptionHandler = e -> AppConfig.databaseHandler.addLog(TAG, String.valueOf(e.getMessage()), true);
    }

    public static Context getContext() {
        return AppConfig.getContext();
    }

    /** Starts the core: the permission step comes first, its result runs InitTask. */
    public static synchronized void init(Context context, VGuardFactory.Builder builder) {
        appConfig = builder;
        integrityChecker = new IntegrityChecker(context);
        permissionListener = new InitPermissionListener(builder, context);
        VGuardPermissionManager.requestPermission(context, new String[0], new PermissionResultHandler());
    }

    static PermissionListener getPermissionListener() {
        return permissionListener;
    }

    /** Makes the SDK's context, database and VOS logger ready. */
    static void setUp(Context context) {
        AppConfig.setContext(context.getApplicationContext());
        if (AppConfig.databaseHandler == null) {
            AppConfig.databaseHandler = new DatabaseHandler(context);
        }
        VosLogger.init(context);
    }

    static void handlePermissionResponse(PermissionResponse response) {
        AppConfig.databaseHandler.addLog(TAG, "permissions granted: " + response.isGranted(), false);
        if (instance != null) {
            instance.start();
        }
    }

    /** The permission step ended with a cause instead of a response. */
    static void handlePermissionError(String cause) {
        handleInitError(AppConfig.getContext(), new VGException(cause));
    }

    /** Hands a start-up error to the app's exception handler, on the main thread. */
    static void handleInitError(Context context, Exception e) {
        VGuardCore core = instance;
        if (core != null && core.exceptionHandler != null) {
            new Handler(Looper.getMainLooper()).post(new ExceptionDispatchTask(core, e));
        } else if (appConfig != null && appConfig.getVgExceptionHandler() != null) {
            final VGExceptionHandler handler = appConfig.getVgExceptionHandler();
            new Handler(Looper.getMainLooper()).post(() -> handler.handleException(e));
        }
    }

    void setMaximumNetworkRetryTime(int retries) {
        this.maximumNetworkRetryTime = retries;
    }

    void allowsArbitraryNetworking(boolean allows) {
        this.arbitraryNetworking = allows;
    }

    /** Runs the start-up steps in order, each on its own runner. */
    void start() {
        memoryConfiguration = appConfig != null ? appConfig.getMemoryConfiguration() : MemoryConfiguration.DEFAULT;
        AsyncRunner runner = new AsyncRunner();
        runner.submit(new StorageInitTask(context, runner));
        await(runner);
        runner = new AsyncRunner();
        runner.submit(new InitCompletionTask(context, runner));
        await(runner);
        runner = new AsyncRunner();
        runner.submit(new SetupCompletionTask(this, context, runner));
        await(runner);
        new VGuardInitTask(this, dataBuffer).run();
        runner = new AsyncRunner();
        runner.submit(new InitializationTask(this, runner));
    }

    private static void await(AsyncRunner runner) {
        try {
            runner.readyLatch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Loads the SDK configuration kept from an earlier parse (AppConfig.config): PackageChecker
     * takes its trust lists. No configuration is kept until one is handed in (setConfiguration).
     */
    static void loadConfiguration(Context context) {
        AppConfig.setContext(context.getApplicationContext());
        if (AppConfig.config instanceof ConfigParser) {
            PackageChecker.getInstance(context).loadConfig((ConfigParser) AppConfig.config);
        }
    }

    /** Parses an SDK configuration (ConfigParser fills AppConfig), keeps it and loads it; a bad one is refused. */
    static void setConfiguration(Context context, String json) throws JSONException {
        AppConfig.config = ConfigParser.parse(json);
        loadConfiguration(context);
    }

    /** Installs what the core needs before VOS starts: VOS access, the lock receiver, the crash reporter. */
    void prepare(Context context) {
        vosStarter = new VosStarter(context);
        lockReceiver = new LockActionReceiver(this);
        context.registerReceiver(lockReceiver, new IntentFilter(LockActionReceiver.lockAction()),
                Context.RECEIVER_NOT_EXPORTED);
        serviceManager = new VTrackWebService();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
    }

    /** Sends an intent to the app's receivers. */
    void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** True once the start reported an error. */
    public boolean hasFailed() {
        return failed;
    }

    void reportError(VGException e) {
        failed = true;
        new Handler(Looper.getMainLooper()).post(new NullSafeExceptionDispatchTask(this, e));
    }

    /** Hands the engine load's result to the result handlers; a good result starts the scans. */
    void handleInitResult(long result) throws VGException {
        if (instance != this) {
            throw new VGException(TAG + " was destroyed during start-up");
        }
        initResult = result >= 0
                ? new TaskResult(null, Collections.singletonList(new ResultEntry(String.valueOf(result))))
                : new TaskResult(new VGException(String.valueOf(result)), null);
        new ErrorResultHandler(this).onResult(initResult);
        new BroadcastResultHandler(this).onResult(initResult);
        if (result >= 0) {
            reportAccessibilityServices();
            DisplayMonitor.getInstance().startMonitoring(context);
            scanController = new ScanController(context, this);
            scanController.cachedJson = AppConfig.config;
            scanController.start();
            startSchedule();
        }
    }

    /** Reports the untrusted accessibility services once the configuration's trust lists are loaded. */
    private void reportAccessibilityServices() {
        if (AppConfig.config instanceof ConfigParser) {
            AccessibilityScanner.getInstance().sendServiceList(context);
        }
    }

    /**
     * With the configuration loaded, builds the geofence tracker and the usage-hours check from it,
     * asks for the location permission on the main thread and runs the expiry and hours check.
     */
    void startSchedule() {
        if (AppConfig.config instanceof ConfigParser) {
            ScheduleChecker checker = new ScheduleChecker(context, (ConfigParser) AppConfig.config);
            locationComponent = new LocationComponent(checker.settings);
            new Handler(Looper.getMainLooper()).post(new PermissionRequestTask(this));
            checker.isWithinAllowedHours();
        }
    }

    void setLoaded(boolean loaded) {
        initState.ready = loaded;
    }

    void finishLoading(String className) {
        setLoaded(className != null);
    }

    void setServiceStarted(boolean started) {
        this.serviceStarted = started;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Takes a scan's list: each detected threat is queued as an alert (shown when the scan asks
     * AlertManager) and handed to the threat report. Null entries (signatures the configuration
     * lacks) are skipped.
     */
    @Override
    public void accept(List list, String key) {
        List<ThreatSignature> found = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof ThreatSignature) {
                ThreatSignature threat = (ThreatSignature) item;
                found.add(threat);
                AlertManager.getInstance().add(new AlertItem(context, 1, threat.threatName, threat.threatCategory,
                        AlertManager.multiAlertButtonText()));
            }
        }
        if (!found.isEmpty()) {
            reportThreats(found);
        }
    }

    /** Sends the threats a scan found to the server as a threat report. */
    void reportThreats(List<ThreatSignature> found) {
        try {
            JSONArray records = new JSONArray();
            for (ThreatSignature threat : found) {
                ThreatRecord record = new ThreatRecord();
                record.threatName = threat.threatName;
                record.threatClass = threat.threatCategory;
                record.threatInfo = threat.threatDetail;
                record.index = records.length();
                records.put(JsonCodec.toJson(record));
            }
            JSONObject report = JsonCodec.toJson(DeviceInfo.getInstance(context));
            report.put("threats", records);
            serviceManager.sendThreatReport(report.toString(), context, new ServerResponseHandler(this));
        } catch (JSONException e) {
            AppConfig.databaseHandler.addLog(TAG, e.getMessage(), true);
        }
    }

    DeviceProfile getDeviceProfile() {
        if (deviceProfile == null) {
            deviceProfile = new DeviceProfile(
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), Build.MODEL);
        }
        return deviceProfile;
    }

    DeviceDetails getDeviceDetails() {
        DeviceDetails details = new DeviceDetails();
        details.osVer = Build.VERSION.RELEASE;
        details.model = Build.MODEL;
        details.deviceId = getDeviceProfile().deviceId;
        return details;
    }

    /** The VOS fingerprint of the registered device. */
    String getDeviceToken(DeviceProfile profile) {
        return vosStarter.vos.getDeviceFingerprint();
    }

    /** SHA-256 of the device token and id, in hex. */
    String getGuardValue(String token, DeviceProfile profile) throws VGException {
        try {
            return new String(Utility.bytesToHex(MessageDigest
                    .getInstance("SHA-256").digest((token + profile.deviceId).getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new VGException(e.getMessage());
        }
    }

    void setRegistration(boolean registered, String value) {
        this.registration = registered ? value : null;
    }

    void onSetupStateChanged(String serverUrl, String userName, int state, List sites, List pending) {
        this.setupState = state;
    }

    void setStopped(boolean stopped, DeviceDetails details) {
        if (stopped) {
            this.registration = null;
        }
    }

    @Override
    public void onResume(VGuardLifecycleHook hook, Activity activity) {
        if (hook != null) {
            hook.onResume(activity);
        }
        AppInBackgroundFinder.getInstance().onActivityResumed();
        if (scanController != null) {
            // After a good start: both report again what may have changed in the background.
            reportAccessibilityServices();
            DisplayMonitor.getInstance().startMonitoring(context);
        }
    }

    @Override
    public void onPause(VGuardLifecycleHook hook) {
        if (hook != null) {
            hook.onPause();
        }
        AppInBackgroundFinder.getInstance().onActivityPaused();
    }

    /** Stops VOS and a running scan, and lets a new start create a new core. */
    @Override
    public void destroy() {
        new VosStopTask(this).run();
        if (scanController != null && scanController.scanFuture != null) {
            scanController.scanFuture.cancel(true);
        }
        if (lockReceiver != null) {
            context.unregisterReceiver(lockReceiver);
        }
        initState.ready = false;
        instance = null;
    }

    /** The server base URL of the SDK's requests; with a good start, the web service starts there. */
    @Override
    public void setThreatIntelligenceServerURL(String url) {
        AppConfig.fetchUrl = url;
        AppConfig.uploadUrl = url;
        new Thread(new HttpFetchTask(this, url)).start();
        if (initResult != null) {
            new ServiceStartHandler(this, url).onResult(initResult);
        }
    }
}
