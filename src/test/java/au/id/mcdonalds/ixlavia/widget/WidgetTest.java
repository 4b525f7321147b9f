/*
 * Drives the app's home-screen widgets end to end under Robolectric and checks what they draw.
 * setUp saves two systems with their schemes, runs an update for the sample system, and counts
 * every job that the app's request queue finishes. configure opens the configure screen named in
 * the provider's appwidget-provider metadata, clicks the matching system and builds the edit
 * screen that the click starts. The tests then change that screen and press OK, wait on the job
 * counter through awaitJobs, and read the widget views back from the shadow AppWidgetManager. They
 * compare those views with values queried from the daily table.
 */
package au.id.mcdonalds.ixlavia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import com.android.billingclient.api.BillingClient;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;

import app.byo.ByoScheme;
import app.energy.DBSystem;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.TestSupport;
import au.id.mcdonalds.ixlavia.byo.activities.SplashActivity;
import au.id.mcdonalds.ixlavia.byo.dynamite.Dynamite_Activity_normal;

/**
 * Home-screen widgets as the launcher drives them under Robolectric's AppWidgetManager: placed,
 * configured (ConfigureActivity11/21) and edited (WidgetEditConfig_Activity), drawn by WidgetJob
 * on the app's job queue, tapped and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Android resource namespace URI; getAttributeValue needs it to find android:configure on the
     * provider xml's root element.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private ApplicationContext app;
    private ShadowAppWidgetManager widgets;
    /**
     * System with a key but no update run; in the first test its widget shows the lblMessage view
     * instead of values, while the sample's widgets show values.
     */
    private DBSystem real;
    private DBSystem sample;
    /**
     * Jobs finished by the request queue since setUp; the queue calls back on its own threads
     * while awaitJobs reads on the test thread, hence atomic. JUnit builds a new instance per
     * test, so each test counts from 0.
     */
    private final AtomicInteger jobsRun = new AtomicInteger();

    @Before
    public void addSystems() throws Exception {
        app = TestSupport.app();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // As SystemAddInitialTask adds them: the system row and its built-in scheme; then today's data.
        real = new DBSystem(app.getRepository(), "1002", "k1002secret");
        new ByoScheme(app.getRepository(), real);
        sample = new DBSystem(app.getRepository(), "9001", "", true, true, false);
        new ByoScheme(app.getRepository(), sample);
        sample.runUpdate(new DateTime(), true, true, 1);
        // onAfterJobRun fires once per job run whatever its result code, so failed runs count
        // towards awaitJobs too.
        app.getRequestQueue().addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onAfterJobRun(Job job, int resultCode) {
                jobsRun.incrementAndGet();
            }
        });
    }

    /**
     * Picks the system on the widget's configure screen, the one its provider's appwidget-provider
     * xml (manifest meta-data) names, and returns the edit screen it opens.
     */
    private Activity configure(Class<? extends ProviderBase> provider, int widgetId, DBSystem system) throws Exception {
        // Receiver info must be fetched with GET_META_DATA, or loadXmlMetaData has no metadata to
        // find the appwidget-provider resource in.
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider), PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Steps past the document start and any other events to the root element, whose attributes
        // the next line reads.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        // The configure attribute holds a fully qualified class name; asSubclass throws if that
        // class is not an Activity.
        Class<? extends Activity> screen = Class.forName(xml.getAttributeValue(ANDROID, "configure")).asSubclass(Activity.class);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The configure screen must be a ListActivity, or this cast throws.
        ListActivity configure = (ListActivity) Robolectric.buildActivity(screen, intent).setup().get();
        ListView list = configure.getListView();
        int position = 0;
        // Linear search by system id with no bound, so the system must be in the list.
        while (!system.getSystemId().equals(((DBSystem) list.getItemAtPosition(position)).getSystemId())) {
            position++;
        }
        shadowOf(list).performItemClick(position);
        // The launcher only keeps a widget whose configure screen returns RESULT_OK with the same
        // widget id, which is what these two checks require.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(widgetId, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The item click starts the edit screen; its intent is popped here and built by hand,
        // since Robolectric does not start it.
        Intent edit = shadowOf(configure).getNextStartedActivity();
        Activity editScreen = Robolectric.buildActivity(WidgetEditConfig_Activity.class, edit).setup().get();
        // Runs work the edit screen posted during setup before the caller touches its views.
        shadowOf(Looper.getMainLooper()).idle();
        return editScreen;
    }

    /** Waits (bounded) until the job queue has run this many jobs (each edit's OK queues a WidgetJob). */
    private void awaitJobs(int count) throws InterruptedException {
        // Bounded at 400 polls of 50 ms, so about 20 s before the assertion below fails.
        for (int i = 0; i < 400 && jobsRun.get() < count; i++) {
            Thread.sleep(50);
        }
        // Exact match: an extra job fails the test as surely as a missing one.
        assertEquals(count, jobsRun.get());
        // Lets main-thread work that follows the jobs run before the widget views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void configuredAndEditedWidgetsShowTheirSystemsValuesAndTapOpensTheColumn() throws Exception {
        int small = widgets.createWidget(Provider11.class, R.layout.widget11text1);
        int large = widgets.createWidget(Provider21.class, R.layout.widget21);
        // A second 1x1 widget, configured below for the real system instead of the sample.
        int locked = widgets.createWidget(Provider11.class, R.layout.widget11text1);

        // 2x1: type Graph (mode Generation), a graph size and a picked value colour.
        Activity edit = configure(Provider21.class, large, sample);
        ((Spinner) edit.findViewById(R.id.spWidgetType)).setSelection(1);
        // Spinner selection reaches its listener through the main looper, so it is idled before
        // other fields are set.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) edit.findViewById(R.id.txtGraphWidth)).setText("300");
        ((TextView) edit.findViewById(R.id.txtGraphHeight)).setText("120");
        // The value colour (swatch 3): a touch a third of the way down the picker's hue bar picks blue.
        edit.findViewById(R.id.txtColour3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The swatch click showed the colour picker, which is the latest dialog.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // ACTION_DOWN at x 0 and a third of the hue bar's measured height; with a height of 300
        // the touch is at y 100.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, hue.getMeasuredHeight() / 3f, 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.btnOk).performClick();
        // OK finishes the edit screen.
        assertTrue(edit.isFinishing());

        // 1x1: mode Consumption energy.
        edit = configure(Provider11.class, small, sample);
        ((Spinner) edit.findViewById(R.id.spWidgetMode)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.btnOk).performClick();

        // The locked widget is saved with the edit screen's defaults.
        configure(Provider11.class, locked, real).findViewById(R.id.btnOk).performClick();

        // Matches the yyyyMMdd form of the daily.date column.
        String today = LocalDate.now().toString("yyyyMMdd");
        // One decimal of kWh: a stored 12345 becomes 12.345 after the division by 1000 below and
        // prints as "12.3".
        DecimalFormat kWh = new DecimalFormat("0.0");
        // Three OK presses above, so three jobs.
        awaitJobs(3);
        View graph = widgets.getViewFor(large);
        assertEquals(sample.getDisplayName(), text(graph, R.id.lblSystemName));
        assertEquals(kWh.format(TestSupport.scalar("select energyGenerated from daily where fk_system_rowid = ? and date = ?",
                sample.getRowId(), today) / 1000f), text(graph, R.id.txtValue));
        BitmapDrawable plot = (BitmapDrawable) ((ImageView) graph.findViewById(R.id.imgView1L1)).getDrawable();
        // The bitmap takes the 300 by 120 typed into the graph size fields.
        assertEquals(300, plot.getBitmap().getWidth());
        assertEquals(120, plot.getBitmap().getHeight());
        // Checks the colour picked through the hue bar.
        assertEquals(Color.BLUE, ((TextView) graph.findViewById(R.id.txtValue)).getCurrentTextColor());

        View text = widgets.getViewFor(small);
        assertEquals(kWh.format(TestSupport.scalar("select energyConsumption from daily where fk_system_rowid = ? and date = ?",
                sample.getRowId(), today) / 1000f), text(text, R.id.txtValue1));

        View subscribe = widgets.getViewFor(locked);
        assertNotNull(subscribe.findViewById(R.id.lblMessage));
        assertEquals(real.getDisplayName(), text(subscribe, R.id.lblSystemName));

        // A tap on the 1x1 opens the launcher on the column, which opens it in the viewer.
        text.findViewById(R.id.llWidget).performClick();
        // The tap's intent is started from the application context, so it is read from the app's
        // shadow.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent viewer = shadowOf(splash).getNextStartedActivity();
        assertEquals(Dynamite_Activity_normal.class.getName(), viewer.getComponent().getClassName());
        // Defaults differ (0 and -1), so a column id missing from the viewer's intent fails here.
        assertEquals(launch.getLongExtra("arg_column_id", 0), viewer.getLongExtra("arg_column_id", -1));
        // The tapped column belongs to the second row of the sample's scheme.
        assertEquals(sample.getScheme().getRows().get(1).getId().longValue(),
                TestSupport.scalar("select fk_row_rowid from byoColumn where _id = ?", viewer.getLongExtra("arg_column_id", 0)));

        // Deleting the widget (the host's broadcast to its provider) removes its config.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, Provider11.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, small));
        // The broadcast reaches Provider11 only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, TestSupport.scalar("select count(*) from widgetConfig where widgetId = ?", small));
        // Deleting one widget leaves the other widgets' configs in place.
        assertEquals(1, TestSupport.scalar("select count(*) from widgetConfig where widgetId = ?", large));
    }

    @Test
    public void withTheProWidgetsPurchaseTheRealSystemsWidgetIsDrawnAndOpensItsModesRowBeforeAnyData() throws Exception {
        // The test purchase list is static and shared by every client, so it is cleared in finally
        // even when an assertion fails.
        BillingClient.setTestPurchases("ixlavia_prowidgets_1");
        try {
            int id = widgets.createWidget(Provider11.class, R.layout.widget11text1);
            Activity edit = configure(Provider11.class, id, real);
            ((Spinner) edit.findViewById(R.id.spWidgetMode)).setSelection(2);   // consumption energy
            shadowOf(Looper.getMainLooper()).idle();
            edit.findViewById(R.id.btnOk).performClick();

            // One OK press, and a fresh counter for this test instance.
            awaitJobs(1);
            View widget = widgets.getViewFor(id);
            assertEquals(real.getDisplayName(), text(widget, R.id.lblSystemName));
            // Nothing fetched yet: DailyEnergy stamps today's row, so the widget shows 0.0 and still taps to its row.
            assertEquals("0.0", text(widget, R.id.txtValue1));
            widget.findViewById(R.id.llWidget).performClick();
            // The tap's column id; the check below ties it to the real system's second row.
            long column = shadowOf(app).getNextStartedActivity().getLongExtra("arg_column_id", 0);
            assertEquals(real.getScheme().getRows().get(1).getId().longValue(),
                    TestSupport.scalar("select fk_row_rowid from byoColumn where _id = ?", column));
        } finally {
            BillingClient.setTestPurchases();
        }
    }
}
