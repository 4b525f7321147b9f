/*
 * Drives the settings screens as a user would. openPage reaches the settings through the home
 * screen's drawer, keeps that intent for later pages and taps the page's header. click, choose and
 * clickItem act on list entries and dialogs, and shown lists each preference as key or
 * key=summary. The tests then check what the app does with each change: the auto-update work it
 * queues or cancels, the date stamps written for the graphs an option affects, the span the scheme
 * viewer gets, and the keep-screen-on window flag.
 */
package au.id.mcdonalds.ixlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.byo.ByoScheme;
import app.energy.DBSystem;
import au.id.mcdonalds.ixlavia.billingPBL.BillingItemActivity_AdFree;
import au.id.mcdonalds.ixlavia.byo.activities.Schemes_Activity;
import au.id.mcdonalds.ixlavia.workmanager.AutoUpdateWorker;

/** The settings screen as the app opens it: its header list, each page, and what each change does. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private ApplicationContext app;
    /**
     * JUnit makes a new instance per test, so each test goes through the drawer once and later
     * pages reuse the intent.
     */
    private Intent settingsIntent;

    @Before
    public void start() {
        app = TestSupport.app();
    }

    /** Opens the settings from the drawer ("arg_preferences"), then taps the page's header (one pane: same screen). */
    private PreferenceFragment openPage(Class<?> page) {
        if (settingsIntent == null) {
            Activity home = Robolectric.buildActivity(Schemes_Activity.class).setup().get();
            clickItem(home.findViewById(R.id.navigation_drawer), app.getString(R.string.drawer_preferences));
            settingsIntent = shadowOf(home).getNextStartedActivity();
        }
        Activity settings = Robolectric.buildActivity(PreferencesWithHeaders.class, settingsIntent).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Each header's fragment class name is compared with the page; with one pane the click
            // shows that fragment in the same activity.
            if (page.getName().equals(((PreferenceActivity.Header) list.getItemAtPosition(i)).fragment)) {
                list.performItemClick(null, i, i);
            }
        }
        return shownPage(settings);
    }

    private static PreferenceFragment shownPage(Activity settings) {
        shadowOf(Looper.getMainLooper()).idle();
        // The header click commits a fragment transaction; idling and executing pending
        // transactions make it the first fragment before it is read.
        settings.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /** Taps the list entry whose text (a drawer label, or a preference's key) is given. */
    private static void clickItem(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Drawer entries are matched by their string form and preferences by key, so one
            // helper serves both lists.
            if (text.equals(item instanceof Preference ? ((Preference) item).getKey() : String.valueOf(item))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    private static void click(PreferenceFragment page, String key) {
        clickItem(page.getView().findViewById(android.R.id.list), key);
    }

    /** Picks an entry of a list preference's dialog. */
    private static void choose(PreferenceFragment page, String key, int entry) {
        click(page, key);
        // Clicking a list preference opens an AlertDialog; entry is the index in its list, and the
        // idle lets the preference's change handling run.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shown(PreferenceFragment page) {
        List<String> shown = new ArrayList<>();
        ListView list = page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Preference p = (Preference) list.getItemAtPosition(i);
            // Key alone when there is no summary, otherwise key=summary; the tests accept either
            // an exact match or a key= prefix.
            shown.add(p.getKey() + (p.getSummary() == null ? "" : "=" + p.getSummary()));
        }
        return shown;
    }

    @Test
    public void eachPageOpensFromItsHeaderAndShowsItsSettings() {
        Object[][] pages = {
                {PreferencesWithHeaders$IxlaViaFragment.class, R.string.ixlavia_org, "prefGlobal_MasterSystemId=Your own system id, used for searches",
                        "prefGlobal_MasterSystemKey=The API key of your master system", "prefService_BaseUrl", "prefSample_BaseUrl"},
                {PreferencesWithHeaders$GraphingFragment.class, R.string.graph_options, "prefGraphing_YAxisBest=Scale the Y axis to the data shown",
                        "prefGraphing_PlotEstimate", "prefIntraday_PlotTemperature", "prefIntraday_PlotInsolationPower",
                        "prefDays_Days=Number of days on the daily page", "prefIntraday_PlotLastYearsAverage", "prefDayGroup_PlotInsolationEnergy"},
                {PreferencesWithHeaders$AutoUpdateFragment.class, R.string.auto_update,
                        "prefAutoUpdateRefreshMinutes=1 hour", "prefAutoUpdateRefreshDelay=None"},
                {PreferencesWithHeaders$DateFormatsFragment.class, R.string.date_formats, "prefGlobal_LongDateFormat=dd/MM/yyyy",
                        "prefGlobal_ShortDateFormat=dd/MM", "prefGlobal_ShortMonthFormat=MM/yy", "prefGlobal_TimeFormat=HH:mm (24 hour)"},
                {PreferencesWithHeaders$MiscFragment.class, R.string.miscellaneous, "prefKeepScreenOn=Never", "prefGlobal_TemperatureAsFahrenheit"},
                {PreferencesWithHeaders$ExtrasFragment.class, R.string.optional_extras},
                {PreferencesWithHeaders$AboutFragment.class, R.string.about, "prefAbout_Version=" + app.getVersionName()}};
        // Each row holds the fragment class, the expected title resource, then entries that must
        // appear. An entry without "=" only needs its key shown, whatever its summary.
        for (Object[] page : pages) {
            PreferenceFragment fragment = openPage((Class<?>) page[0]);
            assertEquals(app.getString((Integer) page[1]), fragment.getActivity().getTitle().toString());
            List<String> shown = shown(fragment);
            for (int i = 2; i < page.length; i++) {
                String expected = (String) page[i];
                assertTrue(page[0] + " shows " + expected + ": " + shown,
                        shown.stream().anyMatch(item -> item.equals(expected) || item.startsWith(expected + "=")));
            }
        }
        // The extras page lists no expected entries above but must show exactly five preferences.
        assertEquals(5, shown(openPage(PreferencesWithHeaders$ExtrasFragment.class)).size());

        // The drawer's About entry opens that page alone.
        Activity home = Robolectric.buildActivity(Schemes_Activity.class).setup().get();
        clickItem(home.findViewById(R.id.navigation_drawer), app.getString(R.string.drawer_preferences_about));
        Intent about = shadowOf(home).getNextStartedActivity();
        // The About drawer entry asks for no headers, and the page then holds only the version.
        assertTrue(about.getBooleanExtra(PreferenceActivity.EXTRA_NO_HEADERS, false));
        assertEquals("[prefAbout_Version=" + app.getVersionName() + "]", shown(shownPage(Robolectric.buildActivity(PreferencesWithHeaders.class, about).setup().get())).toString());
    }

    private List<WorkInfo> autoUpdate() throws Exception {
        // All records under the unique name AutoUpdate, including cancelled ones.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("AutoUpdate").get();
    }

    /** The one queued auto update: its worker and when it is due. */
    private WorkSpec queued() throws Exception {
        List<WorkInfo> queued = autoUpdate();
        assertEquals(1, queued.size());
        assertEquals(WorkInfo.State.ENQUEUED, queued.get(0).getState());
        String id = queued.get(0).getId().toString();
        // The stored WorkSpec is read so its worker class and due time can be checked.
        WorkSpec spec = TestSupport.workSpec(id);
        assertEquals(AutoUpdateWorker.class.getName(), spec.workerClassName);
        return spec;
    }

    @Test
    public void refreshMinutesChosenOnTheAutoUpdatePageScheduleTheUpdateAndOffCancelsIt() throws Exception {
        PreferenceFragment page = openPage(PreferencesWithHeaders$AutoUpdateFragment.class);
        long before = System.currentTimeMillis();
        // Entry 3 is 15 minutes, as the summary check confirms.
        choose(page, "prefAutoUpdateRefreshMinutes", 3);   // 15 minutes
        assertEquals("15 minutes", page.findPreference("prefAutoUpdateRefreshMinutes").getSummary());

        // Due at the next quarter hour from midnight.
        WorkSpec first = queued();
        // Due is periodStartTime plus initialDelay. Adding 30 s before reading the minute
        // tolerates a due time slightly before the quarter: 10:14:58 plus 30 s is 10:15:28, minute
        // 15, and 15 % 15 = 0.
        long due = first.periodStartTime + first.initialDelay;
        assertEquals(0, new DateTime(due + 30000).getMinuteOfHour() % 15);
        // Due strictly after the choice and within 15 minutes plus 1 s of it.
        assertTrue(due > before && due <= before + TimeUnit.MINUTES.toMillis(15) + 1000);

        choose(page, "prefAutoUpdateRefreshDelay", 2);      // 2 minutes after each quarter: replaced
        WorkSpec second = queued();
        // Changing the delay enqueues new work with a new id rather than editing the queued one.
        assertNotEquals(first.id, second.id);
        // Delay entry 2 moves the due minute 2 past a quarter, e.g. 10:32, and 32 % 15 = 2.
        assertEquals(2, new DateTime(second.periodStartTime + second.initialDelay + 30000).getMinuteOfHour() % 15);

        // Entry 0 is Off; every record under the name must end CANCELLED, none left enqueued.
        choose(page, "prefAutoUpdateRefreshMinutes", 0);   // Off
        for (WorkInfo info : autoUpdate()) {
            assertEquals(WorkInfo.State.CANCELLED, info.getState());
        }
    }

    @Test
    public void graphOptionsStampTheGraphsTheyAffectAndDaysThatAreNoNumberFallBackTo60() throws Exception {
        PreferenceFragment page = openPage(PreferencesWithHeaders$GraphingFragment.class);
        // The temperature option defaults to on, so one click turns it off, and it stamps only the
        // intraday date.
        click(page, "prefIntraday_PlotTemperature");
        assertEquals(false, app.prefs.getBoolean("prefIntraday_PlotTemperature", true));
        long intraday = app.prefs.getLong("prefIntraday_Date", 0);
        assertTrue(intraday > System.currentTimeMillis() - 60000);
        // The sum is 0 only when neither the daily nor the day-group date has been stamped.
        assertEquals(0, app.prefs.getLong("prefDaily_Date", 0) + app.prefs.getLong("prefDayGroup_Date", 0));

        // Insolation energy stamps the daily and day-group dates but leaves the intraday stamp as
        // it was.
        click(page, "prefDayGroup_PlotInsolationEnergy");
        assertTrue(app.prefs.getLong("prefDaily_Date", 0) > 0);
        assertTrue(app.prefs.getLong("prefDayGroup_Date", 0) > 0);
        assertEquals(intraday, app.prefs.getLong("prefIntraday_Date", 0));

        // The days shown: the drawer opens a scheme's viewer over that many days.
        DBSystem system = new DBSystem(app.getRepository(), "1003", "k1003secret");
        ByoScheme scheme = new ByoScheme(app.getRepository(), system);
        // Text that is not a number falls back to 60 days.
        String[] typed = {"30", "abc"};
        long[] days = {30, 60};
        for (int i = 0; i < typed.length; i++) {
            click(page, "prefDays_Days");
            EditTextPreference daysPref = (EditTextPreference) page.findPreference("prefDays_Days");
            daysPref.getEditText().setText(typed[i]);
            ((AlertDialog) daysPref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The raw text is stored even when it is not a number, so the fallback happens where
            // the days are read.
            assertEquals(typed[i], app.prefs.getString("prefDays_Days", null));

            Activity home = Robolectric.buildActivity(Schemes_Activity.class).setup().get();
            clickItem(home.findViewById(R.id.navigation_drawer), scheme.getName());
            Intent viewer = shadowOf(home).getNextStartedActivity();
            // Adding 1 s before toDays truncates means a span just short of a whole day still
            // counts, e.g. 29 days 23:59:59.5 becomes 30.
            assertEquals(days[i], TimeUnit.MILLISECONDS.toDays(viewer.getLongExtra("arg_date_to_milis", 0)
                    - viewer.getLongExtra("arg_date_from_milis", 0) + 1000));
        }
    }

    @Test
    public void keepScreenOnAlwaysSetsTheWindowFlagOnTheNextScreens() {
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Before the change a screen does not keep the screen on.
        assertEquals(0, Robolectric.buildActivity(Schemes_Activity.class).setup().get().getWindow().getAttributes().flags & flag);

        PreferenceFragment page = openPage(PreferencesWithHeaders$MiscFragment.class);
        choose(page, "prefKeepScreenOn", 2);   // Always
        // Entry 2, Always, is stored as the value "9".
        assertEquals("9", app.prefs.getString("prefKeepScreenOn", null));

        // Two different screens built after the change both carry the flag, so it is set on each
        // new screen, not only the home screen.
        Activity[] next = {Robolectric.buildActivity(Schemes_Activity.class).setup().get(),
                Robolectric.buildActivity(BillingItemActivity_AdFree.class).setup().get()};
        for (Activity screen : next) {
            assertEquals(screen.getClass().getSimpleName(), flag, screen.getWindow().getAttributes().flags & flag);
        }
    }
}
