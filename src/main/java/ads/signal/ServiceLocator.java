/*
 * Holds one process-wide set of shared helpers and hands them out through static getters. The
 * single instance is built while the class initializes, so the first call to any getter builds
 * every helper at once. All fields are final and there are no setters, so each getter returns the
 * same object for the life of the process. Callers such as SignalCollector reach these helpers
 * only through the static getters, never through an instance.
 */
package ads.signal;

import android.os.Build;

import com.google.android.gms.ads.internal.util.c0_2;
import com.google.android.gms.ads.internal.util.k0_2;
import com.google.android.gms.ads.internal.util.t_2;
import com.google.android.gms.internal.ads.b80;
import com.google.android.gms.internal.ads.bh;
import com.google.android.gms.internal.ads.dx0;
import com.google.android.gms.internal.ads.g4_2;
import com.google.android.gms.internal.ads.iw;
import com.google.android.gms.internal.ads.k5_2;
import com.google.android.gms.internal.ads.of;
import com.google.android.gms.internal.ads.q30;
import com.google.android.gms.internal.ads.rg;
import com.google.android.gms.internal.ads.s40;
import com.google.android.gms.internal.ads.t60;
import com.google.android.gms.internal.ads.w40;
import com.google.android.gms.internal.ads.wz;
import com.google.android.gms.internal.ads.x20;
import com.google.android.gms.internal.ads.x90;
import com.google.android.gms.internal.ads.xz;
import com.google.android.gms.internal.ads.zo;

import core.ConfigProvider;
import core.ClientFactory;
import core.Storage;

import support.AdStore;
import support.SessionTracker;
import support.KeyValueStore;

public final class ServiceLocator {
    /**
     * Created in the static initializer, so the JVM's class-initialization lock ensures only one
     * instance is built even under concurrent first access. If any helper constructor throws,
     * class initialization fails and every later getter call fails with it.
     */
    private static final ServiceLocator INSTANCE = new ServiceLocator();
    private final core.Initializer clock;
    private final ConfigProvider configProvider;
    private final k0_2 utilities;
    private final b80 adsSettings;
    private final support.DeviceInfo deviceInfo;
    private final of networkInfo;
    private final q30 appSettings;
    private final AdStore adStore;
    private final rg clickTracker;
    private final common.TaskExecutor taskExecutor;
    private final com.google.android.gms.ads.internal.c_2 adsManager;
    private final zo adsConfigService;
    private final t_2 textUtils;
    private final g4_2 dataStore;
    private final s40 jsonParser;
    private final iw urlBuilder;
    private final SessionTracker sessionTracker;
    private final ClientFactory clientFactory;
    private final Storage storage;
    private final x90 signalHub;
    private final KeyValueStore keyStore;
    private final xz requestQueue;
    private final bh cookieManager;
    private final x20 clockProvider;
    private final c0_2 appInfo;
    private final t60 webViewCache;
    private final w40 requestTracker;

    /**
     * Builds every helper into a local first and assigns the fields afterwards, so no field is set
     * unless all the constructions succeed.
     */
    protected ServiceLocator() {
        core.Initializer clockObj = new core.Initializer();
        ConfigProvider configProviderObj = new ConfigProvider(0);
        k0_2 utilitiesObj = new k0_2();
        b80 adsSettingsObj = new b80();
        // The device-info variant is picked from the running API level, read once here and fixed
        // for the life of the process.
        support.DeviceInfo deviceInfoObj = support.DeviceInfo.forSdkVersion(Build.VERSION.SDK_INT);
        of networkInfoObj = new of();
        q30 appSettingsObj = new q30();
        AdStore adStoreObj = new AdStore();
        rg clickTrackerObj = new rg();
        // The task executor is not created here but fetched from a shared default instance, so
        // other code using that default sees the same executor.
        common.TaskExecutor taskExecObj = common.DefaultTaskExecutor.getInstance();
        com.google.android.gms.ads.internal.c_2 adsManObj = new com.google.android.gms.ads.internal.c_2();
        zo adsConfObj = new zo();
        t_2 textUtilsObj = new t_2();
        g4_2 dataObj = new g4_2(1);
        s40 jsonObj = new s40();
        iw urlObj = new iw();
        SessionTracker sessionObj = new SessionTracker();
        ClientFactory clientFacObj = new ClientFactory(0);
        Storage storageObj = new Storage(0);
        x90 signalHubObj = new x90(2);
        KeyValueStore keyStoreObj = new KeyValueStore();
        // The request-queue field is typed xz but holds a k5_2 built from two freshly made parts,
        // so callers of getRequestQueue only see the xz type.
        k5_2 requestQueueObj = new k5_2(new dx0(0), new wz());
        bh cookieObj = new bh(0);
        x20 clockPvObj = new x20();
        c0_2 appInfoObj = new c0_2();
        t60 webViewObj = new t60();
        w40 reqTrackObj = new w40();

        // Plain field copies in declaration order; no helper here depends on another through these
        // assignments.
        this.clock = clockObj;
        this.configProvider = configProviderObj;
        this.utilities = utilitiesObj;
        this.adsSettings = adsSettingsObj;
        this.deviceInfo = deviceInfoObj;
        this.networkInfo = networkInfoObj;
        this.appSettings = appSettingsObj;
        this.adStore = adStoreObj;
        this.clickTracker = clickTrackerObj;
        this.taskExecutor = taskExecObj;
        this.adsManager = adsManObj;
        this.adsConfigService = adsConfObj;
        this.textUtils = textUtilsObj;
        this.dataStore = dataObj;
        this.jsonParser = jsonObj;
        this.urlBuilder = urlObj;
        this.sessionTracker = sessionObj;
        this.clientFactory = clientFacObj;
        this.storage = storageObj;
        this.signalHub = signalHubObj;
        this.keyStore = keyStoreObj;
        this.requestQueue = requestQueueObj;
        this.cookieManager = cookieObj;
        this.clockProvider = clockPvObj;
        this.appInfo = appInfoObj;
        this.webViewCache = webViewObj;
        this.requestTracker = reqTrackObj;
    }

    /**
     * Each static getter below reads from INSTANCE, so calling any one of them is enough to
     * trigger construction of the whole set.
     */
    public static w40 getRequestTracker() {
        return INSTANCE.requestTracker;
    }

    /**
     * Returns the clockProvider field (an x20), not the field named clock; that field is returned
     * by getInitializer instead.
     */
    public static x20 getClock() {
        return INSTANCE.clockProvider;
    }

    /**
     * Returns the core.Initializer stored in the field named clock.
     */
    public static core.Initializer getInitializer() {
        return INSTANCE.clock;
    }

    public static ConfigProvider getConfigProvider() {
        return INSTANCE.configProvider;
    }

    /**
     * SignalCollector calls this and discards the result before using k0_2's static method, which
     * at least makes sure this class has been initialized.
     */
    public static k0_2 getUtilities() {
        return INSTANCE.utilities;
    }

    public static b80 getAdsSettings() {
        return INSTANCE.adsSettings;
    }

    /**
     * Returns the variant chosen from the API level when the instance was built.
     */
    public static support.DeviceInfo getDeviceInfo() {
        return INSTANCE.deviceInfo;
    }

    public static of getNetworkInfo() {
        return INSTANCE.networkInfo;
    }

    public static q30 getAppSettings() {
        return INSTANCE.appSettings;
    }

    public static AdStore getAdStore() {
        return INSTANCE.adStore;
    }

    public static rg getClickTracker() {
        return INSTANCE.clickTracker;
    }

    /**
     * Returns the shared default executor rather than one owned by this class.
     */
    public static common.TaskExecutor getTaskExecutor() {
        return INSTANCE.taskExecutor;
    }

    public static com.google.android.gms.ads.internal.c_2 getAdsManager() {
        return INSTANCE.adsManager;
    }

    public static zo getAdsConfigService() {
        return INSTANCE.adsConfigService;
    }

    public static t_2 getTextUtils() {
        return INSTANCE.textUtils;
    }

    public static g4_2 getDataStore() {
        return INSTANCE.dataStore;
    }

    public static s40 getJsonParser() {
        return INSTANCE.jsonParser;
    }

    public static iw getUrlBuilder() {
        return INSTANCE.urlBuilder;
    }

    public static SessionTracker getSessionTracker() {
        return INSTANCE.sessionTracker;
    }

    /**
     * Exposes the k5_2 built in the constructor through its xz type.
     */
    public static xz getRequestQueue() {
        return INSTANCE.requestQueue;
    }

    public static ClientFactory getClientFactory() {
        return INSTANCE.clientFactory;
    }

    public static Storage getStorage() {
        return INSTANCE.storage;
    }

    public static x90 getSignalHub() {
        return INSTANCE.signalHub;
    }

    public static KeyValueStore getKeyStore() {
        return INSTANCE.keyStore;
    }

    public static bh getCookieManager() {
        return INSTANCE.cookieManager;
    }

    public static c0_2 getAppInfo() {
        return INSTANCE.appInfo;
    }

    /**
     * Last getter; the set of helpers is fixed at construction and cannot be replaced at runtime.
     */
    public static t60 getWebViewCache() {
        return INSTANCE.webViewCache;
    }
}
