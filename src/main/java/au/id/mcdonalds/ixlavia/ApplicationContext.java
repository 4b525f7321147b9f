package au.id.mcdonalds.ixlavia;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.birbit.android.jobqueue.JobManager;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import app.byo.ByoScheme;
import app.energy.AppDatabase;
import app.energy.AppLog;
import app.energy.DBSystem;
import app.energy.IxlaViaDatabaseHelper;
import app.graph2.DayCache;
import app.graph2.EntityCache;
import app.graph2.MonthCache;
import app.graph2.NamedCache;
import app.graph2.PeriodCache;
import app.graph2.ReadingTimer;
import app.graph2.SchemeBuilder;
import app.graph2.TariffSeeder;
import app.log.Log2;
import au.id.mcdonalds.ixlavia.billingPBL.BillingManager;
import au.id.mcdonalds.ixlavia.workmanager.AutoUpdateWorker;

/**
 * The application: one default preference store, the database, the log and the app-wide helpers
 * that activities, fragments, workers and jobs reach through getInstance().
 */
public class ApplicationContext extends Application implements Configuration.Provider {

    private static ApplicationContext instance;

    public SharedPreferences prefs;
    public SharedPreferences preferences;

    private SQLiteDatabase database;
    private AppDatabase repository;
    private final AppLog appLog = new AppLog();

    // One instance cache per entity: systems, widget configs, schemes, rows, columns, axes, series.
    private NamedCache statsCache;
    private NamedCache widgetCache;
    private PeriodCache schemeStore;
    private DayCache rowStore;
    private ReadingTimer columnRepository;
    private EntityCache axisRepository;
    private MonthCache seriesRepository;

    public static ApplicationContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.preferences = this.prefs;
        Log2.setDelegate(new ApplicationJobLogger(this));
        initialiseData();
        scheduleAutoUpdate();
    }

    /**
     * Opening the database creates or upgrades it; the upgrade steps leave flags asking for the
     * built-in timesets and schemes to be rebuilt, and a fresh install has none of them yet.
     */
    private void initialiseData() {
        getDatabase();
        try {
            if (this.prefs.getBoolean("pref_InitialiseSystemData", true)) {
                new TariffSeeder(getRepository()).seedTariffs();
                this.prefs.edit().putBoolean("pref_InitialiseSystemData", false).commit();
            }
            if (this.prefs.getBoolean("prefBYO_Initialise", false)) {
                for (Object system : getRepository().listSystems()) {
                    new ByoScheme(getRepository(), (DBSystem) system);
                }
                this.prefs.edit().putBoolean("prefBYO_Initialise", false).commit();
            }
            if (getIntPref("prefBYO_SystemSchemeVersion", 0) < 144) {
                new SchemeBuilder(getRepository()).updateSystemSchemes();
            }
        } catch (Exception e) {
            logError("ApplicationContext", "initialise data", e);
        }
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (this.database == null) {
            this.database = new IxlaViaDatabaseHelper(this).getWritableDatabase();
        }
        return this.database;
    }

    public synchronized AppDatabase getRepository() {
        if (this.repository == null) {
            this.repository = new AppDatabase(this);
        }
        return this.repository;
    }

    public AppLog getLogger() {
        return this.appLog;
    }

    /**
     * Reads an int preference; ListPreference and EditTextPreference store their values as
     * strings, so a string value is parsed.
     */
    public Integer getIntPref(String key, int defaultValue) {
        Object value = this.prefs.getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        if (value instanceof Long) {
            return ((Long) value).intValue();
        }
        return defaultValue;
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void logInfo(String tag, String message) {
        Log.i(tag, message);
        this.appLog.insertLog(getRepository(), tag, message, "");
    }

    /** Logs to the table only when debug logging is switched on, or when forced. */
    public void logConditional(String tag, String message, boolean force) {
        Log.d(tag, message);
        if (force || this.prefs.getBoolean("prefGlobal_EnableDebugLog", false)) {
            this.appLog.insertLog(getRepository(), tag, message, "");
        }
    }

    public void logError(String tag, String message, Exception e) {
        this.appLog.logException(getRepository(), tag, message, e == null ? new Exception(message) : e);
    }

    public void logException(String tag, String message, Exception e) {
        logError(tag, message, e);
    }

    public void logEvent(String category, String action) {
        logConditional("Event", category + " " + action, false);
    }

    public void trackEvent(String category, String action, String label) {
        logConditional("Track", category + " " + action + " " + label, false);
    }

    public void trackView(String view) {
        logConditional("Track", view, false);
    }

    public synchronized NamedCache getStatsCache() {
        if (this.statsCache == null) {
            this.statsCache = new NamedCache(this, 0);
        }
        return this.statsCache;
    }

    public synchronized NamedCache getWidgetCache() {
        if (this.widgetCache == null) {
            this.widgetCache = new NamedCache(this, 1);
        }
        return this.widgetCache;
    }

    public synchronized PeriodCache getSchemeStore() {
        if (this.schemeStore == null) {
            this.schemeStore = new PeriodCache(this);
        }
        return this.schemeStore;
    }

    public synchronized DayCache getRowStore() {
        if (this.rowStore == null) {
            this.rowStore = new DayCache(this);
        }
        return this.rowStore;
    }

    public synchronized ReadingTimer getColumnRepository() {
        if (this.columnRepository == null) {
            this.columnRepository = new ReadingTimer(this);
        }
        return this.columnRepository;
    }

    public synchronized EntityCache getAxisRepository() {
        if (this.axisRepository == null) {
            this.axisRepository = new EntityCache(this);
        }
        return this.axisRepository;
    }

    public synchronized MonthCache getSeriesRepository() {
        if (this.seriesRepository == null) {
            this.seriesRepository = new MonthCache(this);
        }
        return this.seriesRepository;
    }

    /** WorkManager starts on first use with this configuration (the manifest has no startup initializer). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    private JobManager requestQueue;

    /** The background job queue for widget and graph jobs. */
    public synchronized JobManager getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = new JobManager(
                    new com.birbit.android.jobqueue.config.Configuration.Builder(this).build());
        }
        return this.requestQueue;
    }

    /** The app-wide event bus (refresh events for charts, tables and the log). */
    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /**
     * The next auto-update refresh time after the given time: from the start of its day, every
     * prefAutoUpdateRefreshMinutes minutes, each moved on by prefAutoUpdateRefreshDelay minutes.
     * With auto update off (0 minutes) the time itself is returned.
     */
    public DateTime alignToRefreshInterval(DateTime time) {
        final int refreshMinutes = getIntPref("prefAutoUpdateRefreshMinutes", 60);
        if (refreshMinutes <= 0) {
            return time;
        }
        final long intervalMillis = refreshMinutes * 60000L;
        final DateTime first = time.withTimeAtStartOfDay()
                .plusMinutes(getIntPref("prefAutoUpdateRefreshDelay", 0));
        final long steps = Math.floorDiv(time.getMillis() - first.getMillis(), intervalMillis) + 1;
        return first.plus(steps * intervalMillis);
    }

    /**
     * (Re)schedules AutoUpdateWorker for the next refresh time from the auto-update preferences;
     * the worker then schedules each following run itself. "0" minutes turns auto update off.
     */
    public void scheduleAutoUpdate() {
        final WorkManager workManager = WorkManager.getInstance(this);
        if (getIntPref("prefAutoUpdateRefreshMinutes", 60) == 0) {
            workManager.cancelUniqueWork("AutoUpdate");
            logInfo("Auto Updater", "Auto Updates turned off");
            return;
        }
        final DateTime now = new DateTime();
        final DateTime nextTime = alignToRefreshInterval(now);
        logInfo("Auto Updater", "Schedule for " + nextTime);
        workManager.enqueueUniqueWork("AutoUpdate", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(AutoUpdateWorker.class)
                        .setInitialDelay(nextTime.getMillis() - now.getMillis(), TimeUnit.MILLISECONDS)
                        .addTag("AutoUpdateWorker")
                        .build());
    }

    // Totals bundles keyed by the systems (a system, or ByoScheme's comma-joined system row ids)
    // and the date range; cleared after a system refresh.
    private final HashMap<String, Bundle> bundleCache = new HashMap<>();

    /** The bundle ByoScheme.getDateRange cached for these system row ids and window, or null. */
    public synchronized Bundle getCachedBundle(String seriesIds, DateTime start, DateTime end) {
        return this.bundleCache.get(seriesIds + "|" + start.getMillis() + "|" + end.getMillis());
    }

    public synchronized void cacheBundle(String seriesIds, DateTime start, DateTime end, Bundle bundle) {
        this.bundleCache.put(seriesIds + "|" + start.getMillis() + "|" + end.getMillis(), bundle);
    }

    /** The system's range totals (DBSystem.getRangeTotals) for start..end, computed once per range. */
    public synchronized Bundle getCachedBundle(DBSystem system, LocalDate start, LocalDate end) {
        final String key = "system" + system.getRowId() + "|" + start + "|" + end;
        Bundle bundle = this.bundleCache.get(key);
        if (bundle == null) {
            bundle = system.getRangeTotals(start, end);
            this.bundleCache.put(key, bundle);
        }
        return bundle;
    }

    public synchronized void clearBundleCache() {
        this.bundleCache.clear();
    }

    /** The folder under the app's cache dir that holds the graph PNGs (GraphJob, ChartFragment). */
    public File getCacheDirectory() {
        final File directory = new File(getCacheDir(), "graphs");
        directory.mkdirs();
        return directory;
    }

    /** Graph PNGs kept in the cache directory; the oldest go first once there are more. */
    private static final int CACHE_MAX_FILES = 200;

    /** Deletes the oldest files of getCacheDirectory() beyond CACHE_MAX_FILES. */
    public synchronized void trimCacheDir() {
        final File[] files = getCacheDirectory().listFiles();
        if (files == null || files.length <= CACHE_MAX_FILES) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length - CACHE_MAX_FILES; i++) {
            files[i].delete();
        }
    }

    /**
     * Drops the cached columns (with the graph data they hold), so they are rebuilt from the
     * database after a system refresh (DBSystem.runUpdate).
     */
    public synchronized void clearIntradayCache() {
        this.columnRepository = null;
    }

    /** Drops the cached schemes, so they are reloaded after a system refresh. */
    public synchronized void clearPeriodCache() {
        this.schemeStore = null;
    }

    private BillingManager billingManager;

    /** The Play Billing connection, made on first use; it holds the subscriptions bought. */
    public synchronized BillingManager getBillingManager() {
        if (this.billingManager == null) {
            this.billingManager = new BillingManager(this);
        }
        return this.billingManager;
    }

    /** The member-only functions (copying and editing schemes) need the BYO subscription. */
    public boolean isMember() {
        return getBillingManager().getPurchaseState("ixlavia_byo_1");
    }

    /**
     * All Extras, or each of the three subscriptions it bundles besides BYO, which cannot be
     * bought yet: ad free, live feeds and pro widgets (the purchase screens' "Gained by 3 other
     * subscriptions").
     */
    public boolean hasFullAccess() {
        final BillingManager billing = getBillingManager();
        return billing.getPurchaseState("ixlavia_adict_1")
                || (billing.getPurchaseState("ixlavia_adfree_1")
                        && billing.getPurchaseState("ixlavia_livefeeds_1")
                        && billing.getPurchaseState("ixlavia_prowidgets_1"));
    }

    /** The viewer's ad banner is hidden with the ad free subscription, or All Extras. */
    public boolean isAdFree() {
        return getBillingManager().getPurchaseState("ixlavia_adfree_1")
                || getBillingManager().getPurchaseState("ixlavia_adict_1");
    }

    /** The pro widgets (WidgetJob) need the pro widgets subscription, or All Extras. */
    public boolean hasProWidgets() {
        return getBillingManager().getPurchaseState("ixlavia_prowidgets_1")
                || getBillingManager().getPurchaseState("ixlavia_adict_1");
    }

    /**
     * The viewer pages left by drilling (ChartFragment pushes the page's arguments before opening
     * the drill viewer; its back pops them); the normal viewer clears it.
     */
    public final Stack<Bundle> bundleStack = new Stack<>();
}
