/*
 * Exercises the scheme viewer, the drill viewer and their week pages against a system built
 * directly through DBSystem and ByoScheme. addSystem stores the app and runs one update;
 * openScheme then builds the viewer's intent from ChartFragment.createArguments and waits in
 * counted until the day pages exist. Every screen opened goes into the opened list, and
 * closeViewers tears each one down after the test. Waits poll by running the main looper and
 * sleeping, so background workers and graph jobs can finish. Each test gets a fresh default
 * EventBus, and refreshAll collects RefreshAllEvent only while this test object is registered.
 */
package au.id.mcdonalds.ixlavia.byo.dynamite;

import static au.id.mcdonalds.ixlavia.TestSupport.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.model.WorkSpec;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import app.byo.ByoScheme;
import app.byo.Column;
import app.byo.ColumnType;
import app.energy.DBSystem;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.PreferencesWithHeaders;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.Search_Activity;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import au.id.mcdonalds.ixlavia.SystemAddOutput_Activity;
import au.id.mcdonalds.ixlavia.SystemDetail_Activity_withMap;
import au.id.mcdonalds.ixlavia.SystemEdit_Activity;
import au.id.mcdonalds.ixlavia.SystemTariffs_Activity;
import au.id.mcdonalds.ixlavia.TestSupport;
import au.id.mcdonalds.ixlavia.byo.activities.MainActivity;
import au.id.mcdonalds.ixlavia.byo.activities.SchemeEdit_Activity;
import au.id.mcdonalds.ixlavia.byo.activities.Schemes_Activity;
import event.RefreshAllEvent;

/** The scheme viewer and the drill viewer, opened as the app opens them, on a system added from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

    /**
     * Filled by open; closeViewers takes each controller through pause, stop and destroy, so no
     * viewer outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Receives events only after EventBus.getDefault().register(this), which
     * eachOptionsMenuItemDoesItsJob does just before "Add to dashboard" and then expects exactly
     * one event.
     */
    private final List<RefreshAllEvent> refreshAll = new ArrayList<>();
    /**
     * Set by addSystem. openScheme, updateOf and finished all read it, so each test must call
     * addSystem before any of them.
     */
    private ApplicationContext app;

    @Subscribe
    public void onEvent(RefreshAllEvent event) {
        refreshAll.add(event);
    }

    /**
     * EventBus.getDefault() outlives each test's main looper: a main-thread poster message dropped
     * with the looper keeps that bus from posting to the main thread again. Each test starts on a
     * bus of its own, as a new process would, and leaves with its pages off the bus and the
     * poster emptied.
     */
    @Before
    public void newEventBus() throws ReflectiveOperationException {
        // defaultInstance is a private static field, so it is made accessible and set with a null
        // receiver; the next getDefault() then builds a new bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void closeViewers() {
        // Runs after every test, including tests that never registered this object.
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // Runs the messages the teardown posted, so none are left queued on this test's main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A system added with its built-in scheme and updated as SystemUpdateWorker does (its history plays no part here). */
    private ByoScheme addSystem(String id, String key, boolean sample) throws IOException {
        app = TestSupport.app();
        // sample picks the constructor: a sample system takes the id, an empty string and three
        // flags, while any other system takes the id and key.
        DBSystem system = sample ? new DBSystem(app.getRepository(), id, "", true, true, false) : new DBSystem(app.getRepository(), id, key);
        system.setAutoUpdate(true);
        system.save();
        // The constructed scheme is not kept; the method returns system.getScheme() after the
        // update instead.
        new ByoScheme(app.getRepository(), system);
        system.runUpdate(new DateTime(), true, true, 1);
        return system.getScheme();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The scheme opened as FragmentDrawerActivity_base.onResponse opens it. */
    private Dynamite_Activity_normal openScheme(ByoScheme scheme) {
        // First row of the scheme, as an intraday column, spanning the last 60 days up to now,
        // with no summary and no interval.
        Intent intent = new Intent(app, Dynamite_Activity_normal.class).putExtras(ChartFragment.createArguments(
                new Column(scheme.getRows().get(0), ColumnType.INTRADAY), new DateTime().minusDays(60), new DateTime(),
                null, null, SummaryPeriod.NONE, ChartInterval.NONE, 0));
        return counted(open(Dynamite_Activity_normal.class, intent));
    }

    /** Once SchemeDaysObserver has counted the scheme's days. */
    private static Dynamite_Activity_normal counted(Dynamite_Activity_normal viewer) {
        // The last five pages are today and its four summaries (see the test below), so a count
        // above 5 means at least one earlier day page has been counted.
        waitFor(() -> viewer.pager.getAdapter().getCount() > 5);
        return viewer;
    }

    private static void waitFor(BooleanSupplier done) {
        // At most 600 rounds, each advancing the main looper by 50 ms and sleeping 50 ms of wall
        // time so background threads can progress, which is about 30 s of real time in all.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition that first holds on the last round
        // still passes, and one that never holds fails here.
        assertTrue(done.getAsBoolean());
    }

    private static ChartFragment showPage(Dynamite_Activity_base viewer, int position) {
        viewer.pager.setCurrentItem(position);
        // All three must hold: a current fragment exists, the pager reports the requested
        // position, and the fragment's view exists, since subtitle and tableRows read that view.
        waitFor(() -> viewer.getPagerAdapter().getCurrentFragment() != null && viewer.getCurrentItem() == position
                && viewer.getPagerAdapter().getCurrentFragment().getView() != null);
        return viewer.getPagerAdapter().getCurrentFragment();
    }

    private static String subtitle(ChartFragment page) {
        return ((TextView) page.getView().findViewById(R.id.tvSubTitle)).getText().toString();
    }

    private static int tableRows(ChartFragment page) {
        ListView table = page.getView().findViewById(R.id.listView1);
        // -1 means no adapter yet, so showsGraphAndTable with minRows 0 still waits until the
        // table has an adapter, even an empty one.
        return table.getAdapter() == null ? -1 : table.getAdapter().getCount();
    }

    /**
     * The page shows its graph, an image of the measured width in the ImageSwitcher's displayed
     * child (FrameworkViewAnimator lets the two children alternate as on a device), and its table.
     */
    private static void showsGraphAndTable(ChartFragment page, int minRows) {
        waitFor(() -> {
            Drawable image = ((ImageView) page.graphSwitcher.getCurrentView()).getDrawable();
            // A missing image, or one whose intrinsic width differs from the switcher's width,
            // keeps the wait going.
            boolean graph = image != null && image.getIntrinsicWidth() == page.graphSwitcher.getWidth();
            return graph && tableRows(page) >= minRows;
        });
    }

    private static void touch(View view, int action, long downTime, long delay, int y) {
        // x is fixed at 160, and the event time is downTime plus delay, so events sharing a
        // downTime form one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + delay, action, 160, y, 0));
    }

    private static Menu menu(Activity viewer) {
        Menu menu = new RoboMenu(viewer);
        // Both create and prepare are called, so enabled states set during prepare show on the
        // returned menu.
        viewer.onCreateOptionsMenu(menu);
        viewer.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static Intent select(Activity viewer, Menu menu, int item, Class<?> expected) {
        assertTrue(menu.findItem(item).isEnabled());
        viewer.onOptionsItemSelected(menu.findItem(item));
        // Takes the next started intent off the shadow's queue, so each select sees only the
        // intent its own item started.
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void opensOnTodayPagesToTheSummariesFlingsTapsAndDrillsAndBack() throws Exception {
        Dynamite_Activity_normal viewer = openScheme(addSystem("1002", "k1002secret", false));
        // With pages ordered as days, then today, then Daily, Weekly, Monthly and Yearly, today
        // sits five from the end.
        int today = viewer.pager.getAdapter().getCount() - 5;
        assertEquals(today, viewer.pager.getCurrentItem());
        ChartFragment page = showPage(viewer, today);
        assertEquals("Generation Today", subtitle(page));
        showsGraphAndTable(page, 0);   // its table is empty before sunrise
        // Checked on this system, 1002; the viewer shows the ad view.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.adView).getVisibility());   // 1002 is no supporter
        assertEquals("Power", ((TextView) page.getView().findViewById(R.id.tv_column62)).getText().toString());
        showsGraphAndTable(showPage(viewer, today - 1), 100);

        String[] summaries = {"Daily", "Weekly", "Monthly", "Yearly"};
        for (int i = 1; i <= 4; i++) {
            page = showPage(viewer, today + i);
            assertEquals(summaries[i - 1] + " Generation", subtitle(page));
            showsGraphAndTable(page, 1);
        }

        // A row of the Daily table drills into that day; back returns to the Daily page.
        page = showPage(viewer, today + 1);
        ListView table = page.getView().findViewById(R.id.listView1);
        // Position 1 of the Daily table lands on yesterday, as the drill assertions below check;
        // no row view is passed.
        table.performItemClick(null, 1, table.getItemIdAtPosition(1));
        // The viewer finishes itself when it starts the drill, so the drill is built from the
        // intent it left behind.
        assertTrue(viewer.isFinishing());
        Dynamite_Activity_drill drill = open(Dynamite_Activity_drill.class, shadowOf(viewer).getNextStartedActivity());
        ChartFragment day = showPage(drill, drill.pager.getCurrentItem());
        assertEquals(ColumnType.INTRADAY, day.getColumn().getColumnType());
        assertEquals(new LocalDate().minusDays(1), day.getDateTo().toLocalDate());
        showsGraphAndTable(day, 100);
        // The Generation table lists the day's intraday rows that have power.
        assertEquals(scalar("select count(*) from intraday where date like ? and ifnull(average, 0) + ifnull(instant, 0) > 0",
                new LocalDate().minusDays(1).toString("yyyyMMdd") + " %"), tableRows(day));
        assertFalse(menu(drill).findItem(R.id.dynamiteAddToDashboard).isEnabled());
        drill.onBackPressed();
        // Back from the drill starts a new normal viewer, which must come back on the Daily page,
        // today + 1.
        viewer = counted(open(Dynamite_Activity_normal.class, shadowOf(drill).getNextStartedActivity()));
        assertEquals(today + 1, viewer.pager.getCurrentItem());

        // A fling up moves the page, then the pages beside it, to the next row.
        page = showPage(viewer, today + 1);
        View graph = page.getView().findViewById(R.id.sectionGraph);
        long t = SystemClock.uptimeMillis();
        // Down 5 px above the graph's bottom, a move to its middle 20 ms later, and up 5 px below
        // its top at 40 ms: a quick upward swipe over the graph.
        touch(page.getView(), MotionEvent.ACTION_DOWN, t, 0, graph.getBottom() - 5);
        touch(page.getView(), MotionEvent.ACTION_MOVE, t, 20, (graph.getTop() + graph.getBottom()) / 2);
        touch(page.getView(), MotionEvent.ACTION_UP, t, 40, graph.getTop() + 5);
        assertEquals("Daily Consumption", subtitle(page));
        // The slide-in runs to its end (its listener moves the pages beside), as on a device.
        Animation slideIn = page.graphSwitcher.getInAnimation();
        waitFor(slideIn::hasEnded);
        // The neighbouring Weekly page is fetched through the adapter, so its subtitle can be
        // checked after the slide-in's listener has moved it.
        ChartFragment weekly = (ChartFragment) viewer.getPagerAdapter().instantiateItem(viewer.pager, today + 2);
        waitFor(() -> subtitle(weekly).equals("Weekly Consumption"));

        // A tap redraws the graph.
        File png = new File(app.getCacheDirectory(), page.getArguments().getString("arg_graph_filename"));
        waitFor(png::exists);
        // The file's modification time before the tap; a new time afterwards is taken as a fresh
        // drawing.
        long drawn = png.lastModified();
        t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 px into the graph and 50 ms apart, with no move
        // between them: a tap, not a fling.
        touch(page.getView(), MotionEvent.ACTION_DOWN, t, 0, graph.getTop() + 50);
        touch(page.getView(), MotionEvent.ACTION_UP, t, 50, graph.getTop() + 50);
        waitFor(() -> png.lastModified() != drawn);
    }

    private WorkSpec updateOf(String uniqueName) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
        // Reads the last WorkInfo that the list returns for the unique name.
        String id = infos.get(infos.size() - 1).getId().toString();
        return TestSupport.workSpec(id);
    }

    private boolean finished(String uniqueName) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
            // allMatch is true on an empty list, so a name with no work queued yet counts as
            // finished.
            return infos.stream().allMatch(info -> info.getState() == WorkInfo.State.SUCCEEDED);
        } catch (Exception e) {
            // Future.get throws checked exceptions that the BooleanSupplier passed to waitFor
            // cannot throw, so they become test failures.
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachOptionsMenuItemDoesItsJob() throws Exception {
        ByoScheme scheme = addSystem("1001", "k1001secret", false);
        DBSystem system = scheme.getSystems().get(0);
        Dynamite_Activity_normal viewer = openScheme(scheme);
        Menu menu = menu(viewer);

        assertEquals("1001", select(viewer, menu, R.id.dynamiteAddOutput, SystemAddOutput_Activity.class).getStringExtra("systemId"));
        assertEquals("1001", select(viewer, menu, R.id.systemDetail, SystemDetail_Activity_withMap.class).getStringExtra("systemId"));
        assertEquals("1001", select(viewer, menu, R.id.systemEdit, SystemEdit_Activity.class).getStringExtra("systemId"));
        assertEquals("1001", select(viewer, menu, R.id.systemTariffs, SystemTariffs_Activity.class).getStringExtra("systemId"));
        select(viewer, menu, R.id.systemAdd, Search_Activity.class);
        select(viewer, menu, R.id.systems_preferences, PreferencesWithHeaders.class);
        assertEquals((long) scheme.getId(), select(viewer, menu, R.id.byoEdit, SchemeEdit_Activity.class).getLongExtra("arg_scheme_id", 0));

        EventBus.getDefault().register(this);
        viewer.onOptionsItemSelected(menu.findItem(R.id.dynamiteAddToDashboard));
        assertEquals(1, refreshAll.size());
        assertEquals((long) viewer.getPagerAdapter().getCurrentFragment().getColumn().getId(), scalar("select fk_column_rowid from dashItem"));

        // Refresh queues a forced update of the page's day (once the pages' own updates are done).
        String today = "System" + system.getRowId() + new DateTime().toString("yyyyMMdd");
        // Waiting first means updateOf reads the request that Refresh queues, not an update still
        // running for the pages.
        waitFor(() -> finished(today));
        viewer.onOptionsItemSelected(menu.findItem(R.id.dynamiteRefresh));
        WorkSpec update = updateOf(today);
        assertTrue(update.input.getBoolean("ARG_FORCE_BOOL", false));
        assertEquals(20, update.input.getInt("ARG_DAYS_INT", 0));
        waitFor(() -> finished(today));

        // Refresh system refetches the history behind progress dialog 1.
        viewer.onOptionsItemSelected(menu.findItem(R.id.systemRefresh));
        assertTrue(viewer.progressDialog.isShowing());
        waitFor(() -> !viewer.progressDialog.isShowing());
        // The dialog's maximum must be over 3000 and its progress must reach that maximum, which
        // shows the refetch ran to its end.
        assertTrue(viewer.progressDialog.getMax() > 3000 && viewer.progressDialog.getProgress() >= viewer.progressDialog.getMax());
        assertEquals(28, scalar("select count(*) from daily where fk_system_rowid = ?", system.getRowId()));

        Intent todayPage = select(viewer, menu, R.id.dynamiteReturnToToday, Dynamite_Activity_normal.class);
        assertTrue(viewer.isFinishing());
        // The date passed on in arg_date_to_milis must fall on today's date.
        assertEquals(new LocalDate(), new LocalDate(todayPage.getLongExtra("arg_date_to_milis", 0)));
        counted(open(Dynamite_Activity_normal.class, todayPage));
    }

    @Test
    public void deleteSystemTakesItsSchemeOffTheHomeScreen() throws Exception {
        // The sample system is added first and is never deleted, so it is the one system left
        // after 1001's delete.
        ByoScheme other = addSystem("9001", "", true);
        Dynamite_Activity_normal viewer = openScheme(addSystem("1001", "k1001secret", false));
        Intent dashboard = select(viewer, menu(viewer), R.id.systemDelete, MainActivity.class);
        assertTrue(dashboard.getBooleanExtra("arg_force_show_dashboard", false));
        assertEquals(1, scalar("select count(*) from system"));

        ListView schemes = open(Schemes_Activity.class, new Intent()).findViewById(android.R.id.list);
        assertEquals(1, schemes.getCount());
        assertEquals((long) other.getId(), schemes.getItemIdAtPosition(0));

        // The other system's scheme still opens; a sample system's scheme cannot be edited.
        Menu sample = menu(openScheme(other));
        assertFalse(sample.findItem(R.id.byoEdit).isEnabled());
        assertTrue(sample.findItem(R.id.dynamiteAddOutput).isEnabled());
    }

    @Test
    public void weeksOfTheDrillPagesRunSundayToSaturdayWhenTheDataEndsOnASunday() throws Exception {
        ByoScheme scheme = addSystem("1002", "k1002secret", false);
        long system = scheme.getSystems().get(0).getRowId();
        // Output from Thursday 23 May 2024 to Sunday 2 June 2024.
        app.getDatabase().execSQL("delete from daily where fk_system_rowid = ?", new Object[] {system});
        for (String day : new String[] {"20240523", "20240602"}) {
            app.getDatabase().execSQL("insert into daily (date, energyGenerated, energyConsumption, fetchTS, fk_system_rowid)"
                    + " values (?, '5000', '3000', '20240603 00:00:00', ?)", new Object[] {day, system});
        }
        // The adapter is used without a viewer. Its period and summary must be set before
        // computeDateRanges, which is called again after each change.
        DrillPagerAdapter pages = new DrillPagerAdapter(null);
        pages.loadItem(new Column(scheme.getRows().get(0), ColumnType.DAILY).getId());
        pages.setPeriod(ChartInterval.WEEK);
        pages.setSummary(SummaryPeriod.NONE);
        pages.computeDateRanges();
        // Weeks run Sunday to Saturday (DBSystem.getWeeks): 19 May, 26 May, 2 June.
        assertEquals(3, pages.getCount());
        assertEquals(new LocalDate(2024, 6, 2), new LocalDate(pages.getItem(2).getArguments().getLong("arg_date_from_milis")));
        // June's page of weekly summaries ends with the week of Sunday 30 June.
        pages.setPeriod(ChartInterval.MONTH);
        pages.setSummary(SummaryPeriod.WEEK);
        pages.computeDateRanges();
        // Page 0 is May and page 1 is June. June's last Sunday is 30 June, and that week runs to
        // Saturday 6 July.
        assertEquals(new LocalDate(2024, 7, 6), new LocalDate(pages.getItem(1).getArguments().getLong("arg_date_to_milis")));
    }
}
