/*
 * Runs GraphJob on pages built by ChartFragment.createArguments and checks the PNG it writes to
 * the cache directory. Each test first adds system 1001 with its scheme, optionally its history,
 * and an update. run then queues a job and blocks on a semaphore that the GraphReadyEvent
 * subscriber releases once per event. limeShare samples the decoded image to show that bars were
 * drawn. redraws compares the file's modified time before and after a run to show whether the job
 * rewrote it.
 */
package graph.job;

import static au.id.mcdonalds.ixlavia.TestSupport.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.byo.ByoScheme;
import app.byo.Column;
import app.byo.ColumnType;
import app.byo.Row;
import app.byo.Series;
import app.energy.DBSystem;
import app.graph2.ColumnCache;
import app.graph2.SiNumberFormat;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import au.id.mcdonalds.ixlavia.TestSupport;
import au.id.mcdonalds.ixlavia.byo.dynamite.ChartFragment;
import graph.GraphReadyEvent;

/**
 * GraphJob through the app's own queue (ApplicationContext.getRequestQueue(): the birbit queue runs
 * jobs on its own consumer threads, no Looper needed) for a system added from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphJobTest {

    /**
     * Starts with no permits, so each tryAcquire waits for a GraphReadyEvent; events come from the
     * queue's threads.
     */
    private final Semaphore ready = new Semaphore(0);
    private ApplicationContext app;

    /**
     * EventBus's default thread mode calls this on the posting thread, and the semaphore hands the
     * event over to the waiting test thread.
     */
    @Subscribe
    public void onEvent(GraphReadyEvent event) {
        ready.release();
    }

    @Before
    public void setUp() {
        app = TestSupport.app();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is process-wide, so a finished test's instance must stop receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    /** As the add tasks add a system (row, built-in scheme, history) and SystemUpdateWorker updates it. */
    private DBSystem addSystem(boolean history) throws IOException {
        DBSystem system = new DBSystem(app.getRepository(), "1001", "k1001secret");
        system.setAutoUpdate(true);
        system.save();
        new ByoScheme(app.getRepository(), system);
        if (history) {
            system.resetHistory(null);
        }
        system.runUpdate(new DateTime(), true, true, 1);
        return system;
    }

    /** A page's arguments as the pager adapters make them, sized as LayoutMeasureListener measures. */
    private static Bundle page(Row row, ColumnType type, DateTime from, DateTime to, SummaryPeriod group, Integer width) {
        // Height 480 is given only with a width; a null width leaves the page with no size at all.
        return ChartFragment.createArguments(new Column(row, type), from, to, width, width == null ? null : 480, group, ChartInterval.NONE, 0);
    }

    private File run(Bundle page) throws InterruptedException {
        app.getRequestQueue().addJobInBackground(new GraphJob(page, 1));
        // Fails after 60 s instead of hanging when no event arrives.
        assertTrue(ready.tryAcquire(60, TimeUnit.SECONDS));
        return new File(app.getCacheDirectory(), page.getString("arg_graph_filename"));
    }

    private boolean redraws(Bundle page) throws InterruptedException {
        File png = new File(app.getCacheDirectory(), page.getString("arg_graph_filename"));
        // lastModified is 0 for a missing file, so a first draw counts as a redraw.
        long before = png.lastModified();
        return run(page).lastModified() != before;
    }

    /** Share of the plot in the lime green of the generation bars. */
    private static double limeShare(File png) throws IOException {
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(png)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        int lime = 0;
        // Samples every fourth pixel on both axes, so each sample stands for 16 pixels.
        for (int x = 0; x < bitmap.getWidth(); x += 4) {
            for (int y = 0; y < bitmap.getHeight(); y += 4) {
                int p = bitmap.getPixel(x, y);
                // Lime here means green above 180 with red and blue both below 80.
                lime += Color.green(p) > 180 && Color.red(p) < 80 && Color.blue(p) < 80 ? 1 : 0;
            }
        }
        // An 800 by 480 image gives 200 × 120 samples; 1200 lime ones give 1200 × 16 / 384000 =
        // 0.05.
        return lime * 16.0 / (bitmap.getWidth() * bitmap.getHeight());
    }

    @Test
    public void drawsIntradayDailyAndMonthlyColumnsAndTabulatesTheDailyTable() throws Exception {
        DBSystem system = addSystem(true);
        Row generation = system.getScheme().getRows().get(0);
        DateTime now = new DateTime();
        DateTime yesterday = now.minusDays(1);
        Bundle daily = page(generation, ColumnType.DAILY, now.minusDays(59), now, SummaryPeriod.NONE, 800);
        // An intraday page for yesterday, the daily page over 60 days, and a page grouped by month
        // over 12 months.
        Bundle[] pages = {page(generation, ColumnType.INTRADAY, yesterday, yesterday, SummaryPeriod.NONE, 800), daily,
                page(generation, ColumnType.DAYGROUP, now.minusMonths(12), now, SummaryPeriod.MONTH, 800)};
        for (Bundle page : pages) {
            File png = run(page);
            assertTrue(png.getName(), limeShare(png) > 0.05);
        }
        // Bars whose line is switched off ("None" in the series editor) are still drawn.
        try (Cursor bars = app.getDatabase().rawQuery("select _id from byoSeries where rendererType = 2", null)) {
            while (bars.moveToNext()) {
                Series series = app.getSeriesRepository().getOrCreate(bars.getLong(0));
                series.setIntValue("lineType", 0);
                series.save();
            }
        }
        // Forces a fresh drawing, so the check reads an image made after the series change.
        daily.putBoolean("arg_force_regen", true);
        assertTrue(limeShare(run(daily)) > 0.05);

        // The daily page's table (byoDataListCacheItem) holds each day's generation and export.
        ColumnCache table = new ColumnCache(app, app.getColumnRepository().getOrCreate(daily.getLong("arg_column_id")),
                new DateTime(daily.getLong("arg_date_from_milis")), now, SummaryPeriod.NONE, ChartInterval.NONE);
        SiNumberFormat si = new SiNumberFormat();
        try (Cursor rows = table.queryCache()) {
            // One table row for each daily row the system has stored.
            assertEquals(scalar("select count(*) from daily where fk_system_rowid = ?", system.getRowId()), rows.getCount());
            while (rows.moveToNext()) {
                // The first eight characters of col1Text are taken as the yyyyMMdd day, which then
                // looks up the daily row.
                String day = rows.getString(rows.getColumnIndexOrThrow("col1Text")).substring(0, 8);
                try (Cursor d = app.getDatabase().rawQuery("select energyGenerated, energyExported from daily where fk_system_rowid = ? and date = ?",
                        new String[] {String.valueOf(system.getRowId()), day})) {
                    assertTrue(day, d.moveToFirst());
                    assertEquals(day, si.format(d.getDouble(0)), rows.getString(rows.getColumnIndexOrThrow("col2Text")));
                    assertEquals(day, si.format(d.getDouble(1)), rows.getString(rows.getColumnIndexOrThrow("col3Text")));
                }
            }
        }
    }

    @Test
    public void redrawsOnlyForTheReasonsItLists() throws Exception {
        DBSystem system = addSystem(false);   // the history plays no part here
        Row generation = system.getScheme().getRows().get(0);
        DateTime now = new DateTime();
        DateTime from = now.minusDays(59);

        File png = run(page(generation, ColumnType.DAILY, from, now, SummaryPeriod.NONE, null));
        // A page with no size writes no file.
        assertFalse(png.exists());   // no file and no size: nothing to draw at
        // The file was absent, so its time was 0 and any write counts.
        assertTrue(redraws(page(generation, ColumnType.DAILY, from, now, SummaryPeriod.NONE, 800)));
        // Identical arguments with nothing changed leave the file alone.
        assertFalse(redraws(page(generation, ColumnType.DAILY, from, now, SummaryPeriod.NONE, 800)));

        Bundle forced = page(generation, ColumnType.DAILY, from, now, SummaryPeriod.NONE, 800);
        forced.putBoolean("arg_force_regen", true);
        assertTrue(redraws(forced));
        app.getColumnRepository().getOrCreate(forced.getLong("arg_column_id")).save();   // the column was edited
        assertTrue(redraws(page(generation, ColumnType.DAILY, from, now, SummaryPeriod.NONE, 800)));
        app.prefs.edit().putLong("prefDaily_Date", System.currentTimeMillis()).commit();   // graph options changed
        assertTrue(redraws(page(generation, ColumnType.DAILY, from, now, SummaryPeriod.NONE, 800)));
        // A second update within the same second would store the same fetchTS and would not count
        // as newer.
        Thread.sleep(1000);   // fetchTS is stored to the second
        system.runUpdate(new DateTime(), true, true, 1);   // newer data fetched
        assertTrue(redraws(page(generation, ColumnType.DAILY, from, now, SummaryPeriod.NONE, 800)));
        // After that redraw, the same page again does not redraw.
        assertFalse(redraws(page(generation, ColumnType.DAILY, from, now, SummaryPeriod.NONE, 800)));
        // Another size redraws at that size.
        assertTrue(redraws(page(generation, ColumnType.DAILY, from, now, SummaryPeriod.NONE, 640)));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // png is the first page's file; reading width 640 here relies on every page of this test
        // sharing that file name.
        try (FileInputStream in = new FileInputStream(png)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals(640, bounds.outWidth);
    }
}
