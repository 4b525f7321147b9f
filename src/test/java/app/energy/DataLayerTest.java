/*
 * Drives the data layer under Robolectric against a live HTTP server whose base URL comes from a
 * system property. Before each test, both the service and the sample base-URL preferences are
 * pointed at that host. The tests then act through the app's own DBSystem, ByoScheme, DashItem,
 * database helper and WorkManager workers. Results are checked mostly with SQL counts and values
 * through TestSupport.scalar. Figures such as 28 daily rows or 288 intraday rows follow from what
 * the server returns, not from anything set in the test.
 */
package app.energy;

import static au.id.mcdonalds.ixlavia.TestSupport.scalar;
import static au.id.mcdonalds.ixlavia.TestSupport.workSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.model.WorkSpec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.byo.ByoScheme;
import app.byo.Column;
import app.byo.ColumnType;
import app.byo.Row;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import au.id.mcdonalds.ixlavia.workmanager.SystemDaysRangeWorker;
import au.id.mcdonalds.ixlavia.workmanager.SystemUpdateWorker;

/**
 * The data layer's jobs through the app's own classes, against the stand-in server that CI
 * starts (-Dixlavia.server, default http://127.0.0.1:8089).
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Read once when the class loads; the rate-limit test ignores it and starts its own server on
     * a free port instead.
     */
    private static final String SERVER = System.getProperty("ixlavia.server", "http://127.0.0.1:8089");

    private ApplicationContext app;
    /**
     * The app's AppDatabase, passed to every DBSystem, ByoScheme and DashItem constructor in these
     * tests.
     */
    private AppDatabase repository;

    @Before
    public void pointAtServer() {
        pointAt(SERVER);
    }

    /**
     * Both hosts get the same server, so systems read with a key and the sample system reach it
     * alike; commit() rather than apply() makes the write finish before the next request reads the
     * preference.
     */
    private void pointAt(String server) {
        app = ApplicationContext.getInstance();
        repository = app.getRepository();
        app.prefs.edit().putString("prefService_BaseUrl", server).putString("prefSample_BaseUrl", server).commit();
    }

    /** Adds a system as the add tasks do (SystemAddInitialTask): row, built-in scheme, history. */
    private DBSystem addSystem(String id, String key) throws IOException {
        // Auto-update is set before save() so the stored row carries it; resetHistory(null) then
        // fetches the history that the tests count in the daily table.
        DBSystem system = new DBSystem(repository, id, key);
        system.setAutoUpdate(true);
        system.save();
        new ByoScheme(repository, system);
        system.resetHistory(null);
        return system;
    }

    @Test
    public void freshStartSeedsTimesetsAndSchemes() {
        // The seeded state after start-up: five timesets, where the one with guid '0' has exactly
        // one date; scheme version 144 recorded; the initialise flag cleared to false.
        assertEquals(5, scalar("select count(*) from timeset"));
        assertEquals(1, scalar("select count(*) from timeset t join timesetDate d on d.fk_timeset_rowid = t._id where t.guid = '0'"));
        assertEquals(144, (int) app.getIntPref("prefBYO_SystemSchemeVersion", 0));
        assertEquals(false, app.prefs.getBoolean("pref_InitialiseSystemData", true));
    }

    @Test
    public void restartWithAnOlderSchemeVersionRebuildsBuiltInSchemesKeepingDashboardItems() throws Exception {
        // Builds a built-in scheme for system 1002 and a DAILY dashboard item on its first row
        // with order 7, then stores version 143, one below 144, so that onCreate rebuilds the
        // built-in schemes.
        DBSystem system = new DBSystem(repository, "1002", "k1002secret");
        ByoScheme scheme = new ByoScheme(repository, system);
        Row row = scheme.getRows().get(0);
        new DashItem(repository, new Column(row, ColumnType.DAILY).getId(), SummaryPeriod.MONTH, ChartInterval.YEAR).setDashOrder(7);
        app.prefs.edit().putInt("prefBYO_SystemSchemeVersion", 143).commit();

        app.onCreate();

        // The old row is gone, yet the single dashboard item now hangs off a row with the same
        // name in the same scheme id, keeping its column type, period, drill interval and order.
        assertEquals(0, scalar("select count(*) from byoRow where _id = ?", row.getId()));
        try (Cursor c = app.getDatabase().rawQuery("select r.name, r.fk_scheme_rowid, c.type, d.daygroupType, d.drillPeriod, d.dashOrder"
                + " from dashItem d join byoColumn c on c._id = d.fk_column_rowid join byoRow r on r._id = c.fk_row_rowid", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(row.getName(), c.getString(0));
            assertEquals((long) scheme.getId(), c.getLong(1));
            assertEquals(ColumnType.DAILY.getValue(), c.getInt(2));
            assertEquals(SummaryPeriod.MONTH.ordinal(), c.getInt(3));
            assertEquals(ChartInterval.YEAR.ordinal(), c.getInt(4));
            assertEquals(7, c.getInt(5));
        }
        assertEquals(144, (int) app.getIntPref("prefBYO_SystemSchemeVersion", 0));
    }

    @Test
    public void restartWithAnOlderSchemeVersionLeavesDashboardItemsOfUserSchemes() throws Exception {
        // copy(true) yields a user scheme from the built-in one; the item on the copy's column
        // must keep its column id through the rebuild.
        ByoScheme copy = new ByoScheme(repository, new DBSystem(repository, "1002", "k1002secret")).copy(true);
        long columnId = new Column(copy.getRows().get(0), ColumnType.DAILY).getId();
        long itemId = new DashItem(repository, columnId, SummaryPeriod.MONTH, ChartInterval.YEAR).getId();
        app.prefs.edit().putInt("prefBYO_SystemSchemeVersion", 143).commit();

        app.onCreate();

        assertEquals(1, scalar("select count(*) from dashItem"));
        assertEquals(columnId, scalar("select fk_column_rowid from dashItem where _id = ?", itemId));
    }

    @Test
    public void databaseOfVersion5UpgradesToTheCurrentSchemaKeepingItsRows() {
        // An in-memory database with the version 5 tables, one system row and one daily row,
        // upgraded straight to 139.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table system (_id integer primary key autoincrement, systemId text not null, 'key' text not null, name text not null, location text, orientation text, size text, fetchTS text not null)");
        db.execSQL("create table daily (_id integer primary key autoincrement, date text not null, energyGenerated text, peakPower text, peakTime text, fetchTS text)");
        db.execSQL("create table intraday (_id integer primary key autoincrement, date text not null, energy text, instant text, average text, fetchTS text not null)");
        db.execSQL("create unique index daily_date_uk on daily (date)");
        db.execSQL("create unique index intraday_date_uk on intraday (date)");
        db.execSQL("insert into system (systemId, 'key', name, fetchTS) values ('1002', 'k', 'Old', '')");
        db.execSQL("insert into daily (date, energyGenerated) values ('20120101', '5000')");

        new IxlaViaDatabaseHelper(app).onUpgrade(db, 5, 139);

        // After the upgrade, requestingSystemId holds the old systemId, autoUpdate reads 'TRUE',
        // and the daily row keeps its energyGenerated of 5000.
        try (Cursor c = db.rawQuery("select s.requestingSystemId, s.autoUpdate, d.energyGenerated from system s, daily d", null)) {
            c.moveToFirst();
            assertEquals("1002", c.getString(0));
            assertEquals("TRUE", c.getString(1));
            assertEquals("5000", c.getString(2));
        }
    }

    @Test
    public void systemAddedByIdAndKeyFetchesInfoHistoryAndBuildsItsScheme() throws Exception {
        DBSystem system = addSystem("1001", "k1001secret");
        long rowId = system.getRowId();

        // Reloaded by row id, so the checks cover what was stored rather than the in-memory
        // object.
        DBSystem stored = new DBSystem(repository, rowId);
        assertEquals("Harbour View", stored.getName());
        assertEquals("5200", stored.getSize());
        assertTrue(stored.isIxlaviaSupporter());
        assertEquals("20180315", stored.formatInstallDate(new java.text.SimpleDateFormat("yyyyMMdd")));
        // With installDate null, formatInstallDate gives an empty string rather than failing.
        stored.putValue("installDate", null);   // a reply that leaves the install date empty
        assertEquals("", stored.formatInstallDate(new java.text.SimpleDateFormat("yyyyMMdd")));
        // The server holds 28 days; the history fetch walks back to the install date.
        assertEquals(28, scalar("select count(*) from daily where fk_system_rowid = ?", rowId));
        // Yesterday's generation must be stored and above zero.
        assertTrue(scalar("select energyGenerated from daily where fk_system_rowid = ? and date = ?",
                rowId, LocalDate.now().minusDays(1).toString("yyyyMMdd")) > 0);

        ByoScheme scheme = system.getScheme();
        assertTrue(scheme.isBuiltIn());
        assertEquals("Harbour View", scheme.getName());
        assertEquals("1001", scheme.getSystems().get(0).getSystemId());
        assertTrue(scheme.getRows().size() > 1);
    }

    /** The day's generation as the server reports it, read straight from the server. */
    private long serverGenerated(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // Takes only the first line of the reply and parses its second comma-separated field;
            // a first line whose second field is 5000 gives 5000.
            return Long.parseLong(new BufferedReader(new InputStreamReader(in)).readLine().split(",")[1]);
        }
    }

    @Test
    public void systemsReadThroughTheMasterKeyOrTheSampleHostGetTheirOwnRows() throws Exception {
        String yesterday = LocalDate.now().minusDays(1).toString("yyyyMMdd");
        // With these master settings, system 1003 is looked up with system 1001's key, and its
        // requestingSystemId comes back as 1001.
        app.prefs.edit().putString("prefGlobal_MasterSystemId", "1001").putString("prefGlobal_MasterSystemKey", "k1001secret").commit();
        // As the search tasks add a found system (master key) and SystemAddInitialTask the sample.
        DBSystem viaMaster = new DBSystem(repository, "1003", "k1001secret");
        DBSystem sample = new DBSystem(repository, "9001", "", true, true, false);
        assertEquals("Red Roof", viaMaster.getName());
        assertEquals("1001", viaMaster.getRequestingSystemId());
        assertEquals("6000 Perth", sample.getLocation());

        // The expected totals are fetched straight from the server for yesterday only: the first
        // with system 1003's own key on the service path, the second from the sample path.
        long[] expected = {
                serverGenerated(SERVER + "/service/r2/getoutput.jsp?key=k1003secret&sid=1003&df=" + yesterday + "&dt=" + yesterday),
                serverGenerated(SERVER + "/getoutput.php?sid=9001&df=" + yesterday + "&dt=" + yesterday)};
        DBSystem[] systems = {viaMaster, sample};
        for (int i = 0; i < 2; i++) {
            // Each update must store the same total as the server, both in yesterday's daily row
            // and in yesterday's latest intraday row.
            systems[i].runUpdate(new DateTime(), true, true, 1);
            long rowId = systems[i].getRowId();
            assertEquals(expected[i], scalar("select energyGenerated from daily where fk_system_rowid = ? and date = ?", rowId, yesterday));
            assertEquals(expected[i], scalar("select energy from intraday where fk_system_rowid = ? and date like ? order by date desc limit 1",
                    rowId, yesterday + "%"));
        }
    }

    @Test
    public void wrongKeyIsRefusedWithTheServiceError() {
        try {
            // Another system's key must make the constructor throw an IOException carrying the
            // service's status and text, and no system row may be written.
            new DBSystem(repository, "1001", "k1002secret");
            fail();
        } catch (IOException e) {
            assertEquals("Unauthorized 401: Invalid API Key", e.getMessage());
        }
        assertEquals(0, scalar("select count(*) from system"));
    }

    @Test
    public void rateLimitDefersTheRestOfTheHistoryToSystemDaysRangeWorker() throws Exception {
        // Its own server: 22 requests per key, so the second history block leaves 19 (< 20).
        int port;
        // Binding to port 0 and closing the socket at once yields a port that is free for the
        // child server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = new ProcessBuilder("python3", "stubs/ixlavia_server.py", String.valueOf(port), "--rate-limit", "22")
                .redirectErrorStream(true).start();
        try {
            // Blocks until the server prints its first line, taken as the sign that it is
            // listening before any request goes out.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            pointAt("http://127.0.0.1:" + port);
            DBSystem system = addSystem("1002", "k1002secret");

            // All 28 days are still stored, and exactly one job tagged DBSystem waits: a
            // SystemDaysRangeWorker for system 1002, delayed 60 minutes.
            assertEquals(28, scalar("select count(*) from daily where fk_system_rowid = ?", system.getRowId()));
            List<WorkInfo> deferred = WorkManager.getInstance(app).getWorkInfosByTag("DBSystem").get();
            assertEquals(1, deferred.size());
            assertEquals(WorkInfo.State.ENQUEUED, deferred.get(0).getState());
            String id = deferred.get(0).getId().toString();
            WorkSpec spec = workSpec(id);
            assertEquals(SystemDaysRangeWorker.class.getName(), spec.workerClassName);
            assertEquals(TimeUnit.MINUTES.toMillis(60), spec.initialDelay);
            assertEquals("1002", spec.input.getString("ARG_SYSTEM_ID_STRING"));
            // From the install date up to the block that hit the limit (the second 50-day block).
            assertEquals(new LocalDate(2019, 7, 1), new LocalDate(spec.input.getLong("ARG_START_DATE_MILLIS_LONG", 0)));
            assertEquals(LocalDate.now().minusDays(50), new LocalDate(spec.input.getLong("ARG_END_DATE_MILLIS_LONG", 0)));
        } finally {
            // Runs in finally so the child server process ends even when an assertion fails.
            server.destroy();
        }
    }

    @Test
    public void systemUpdateWorkerUpdatesTheLatestDays() throws Exception {
        DBSystem system = new DBSystem(repository, "1003", "k1003secret");
        system.setAutoUpdate(true);
        system.save();
        // Input as SystemUpdateWorker reads it: system 1003, delete and force on, 20 days counted
        // back from now.
        Data data = new Data.Builder().putString("ARG_SYSTEM_ID_STRING", "1003").putBoolean("ARG_DELETE_BOOL", true)
                .putBoolean("ARG_FORCE_BOOL", true).putLong("ARG_DATE_MILLIS_LONG", new DateTime().getMillis())
                .putInt("ARG_DAYS_INT", 20).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SystemUpdateWorker.class)
                .addTag("SystemUpdate_for_1003").setInputData(data).build();
        WorkManager.getInstance(app).enqueue(request);
        WorkInfo info = null;
        // Up to 300 polls at 100 ms, about 30 seconds. Each pass idles the main looper so posted
        // work runs, then stops once the work has finished.
        for (int i = 0; i < 300 && (info == null || !info.getState().isFinished()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());

        long rowId = system.getRowId();
        String yesterday = LocalDate.now().minusDays(1).toString("yyyyMMdd");
        assertEquals(28, scalar("select count(*) from daily where fk_system_rowid = ?", rowId));
        // 288 intraday rows for yesterday is one every 5 minutes over 24 hours (24 × 12). Today
        // must have at least one row, and the widget fetch time must be set.
        assertEquals(288, scalar("select count(*) from intraday where fk_system_rowid = ? and date like ?", rowId, yesterday + "%"));
        assertTrue(scalar("select count(*) from intraday where fk_system_rowid = ? and date like ?",
                rowId, LocalDate.now().toString("yyyyMMdd") + "%") > 0);
        assertTrue(new DBSystem(repository, rowId).getWidgetFetchTs() != null);
    }
}
