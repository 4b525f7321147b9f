/*
 * Drives the app's first-run, master-account, search and add flows end to end under Robolectric.
 * Each test gets an app from TestSupport.app(), builds real activities from the intents the app
 * itself starts, types into their views, presses buttons and waits for their background tasks. It
 * then checks database rows, queued WorkManager work, preferences and the next intent. The static
 * helpers carry that path: launch and searchScreen open screens, search, tap and contextMenu act
 * as a user, waitFor and settleWork poll the main looper, and assertAdded and systemRows read the
 * outcome. settle runs around every test, so one test's work cannot leak into the next.
 */
package au.id.mcdonalds.ixlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import au.id.mcdonalds.ixlavia.byo.activities.Schemes_Activity;
import au.id.mcdonalds.ixlavia.name_value_list_fragment.NameValueItem;
import au.id.mcdonalds.ixlavia.name_value_list_fragment.Name_Value_List_Fragment;

/**
 * From the app's start against the stand-in server: first run, master
 * account, search, and adding systems and teams from the detail screens and the result list.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSystemsTest {

    /**
     * Lets running work and the update work the adds queue run out, then clears finished work:
     * WorkManager is one instance for the whole run, and its workers act on
     * ApplicationContext.getInstance(), which is the next test's application.
     */
    @Before
    @After
    public void settle() throws Exception {
        settleWork();
    }

    /**
     * Polls two queries until both are empty: any RUNNING work under any tag, and work still
     * RUNNING, ENQUEUED or BLOCKED under one of the update tags the tests' adds create. Only then
     * does it prune, so a finished record from one test cannot break assertAdded's exactly-one
     * work count in the next.
     */
    static void settleWork() throws Exception {
        WorkManager work = WorkManager.getInstance(ApplicationContext.getInstance());
        List<WorkInfo.State> pending = Arrays.asList(WorkInfo.State.RUNNING, WorkInfo.State.ENQUEUED, WorkInfo.State.BLOCKED);
        WorkQuery running = WorkQuery.Builder.fromStates(Arrays.asList(WorkInfo.State.RUNNING)).build();
        // Only these four ids are waited on, which are the systems and teams the tests below add;
        // the tags follow the "SystemUpdate_for_" + systemId form that assertAdded reads.
        WorkQuery queued = WorkQuery.Builder.fromTags(Arrays.asList("SystemUpdate_for_1001", "SystemUpdate_for_9001",
                "SystemUpdate_for_t1", "SystemUpdate_for_t2")).addStates(pending).build();
        waitFor(() -> {
            try {
                // get() blocks on each future; a failure is rethrown as AssertionError because a
                // BooleanSupplier cannot throw checked exceptions.
                return work.getWorkInfos(running).get().isEmpty() && work.getWorkInfos(queued).get().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // getResult().get() blocks until the prune has finished, so nothing pruned is still
        // visible when the next test starts.
        work.pruneWork().getResult().get();
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on a background executor). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1800 rounds of an idle plus a 100 ms sleep, about 180 seconds, before giving up.
        // Idling runs results posted back to the main thread, and the sleep gives the background
        // executor time.
        for (int i = 0; i < 1800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One more idle and check after the loop, so a condition that became true during the last
        // sleep still passes; otherwise the test fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * AsyncTask sets FINISHED only after onPostExecute has run on the main thread, which waitFor's
     * idling allows. The screen's result is therefore already on screen when this returns.
     */
    static void waitFor(AsyncTask<?, ?, ?> task) throws InterruptedException {
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The launcher from the manifest, started as a device starts it; returns what it opens. */
    static Intent launch(ApplicationContext app) throws Exception {
        // setPackage limits the query to this app's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity the package manager resolves for a main/launcher intent, which
        // is the one the manifest marks as launcher.
        String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        // setup() runs the activity through create, start, resume and visible, so its choice of
        // next screen has been made. getNextStartedActivity then gives that intent, or null if it
        // started nothing.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Counts rather than fetches, so 0 proves nothing was stored and 1 proves the add stored no
     * duplicate.
     */
    static long systemRows(String systemId) {
        return TestSupport.scalar("select count(*) from system where systemId = ?", systemId);
    }

    /** The system's row, its built-in scheme, its 28 server days, and its update work queued. */
    static void assertAdded(ApplicationContext app, String systemId) throws Exception {
        assertEquals(1, systemRows(systemId));
        // Walks from each byoSeries up through axis, column and row to its scheme, keeping
        // built-in schemes whose series point at this system. The distinct count must be exactly
        // 1, so a missing scheme or a second built-in scheme both fail.
        assertEquals(1, TestSupport.scalar("select count(distinct r.fk_scheme_rowid) from byoSeries s join byoAxis a on a._id = s.fk_axis_rowid"
                + " join byoColumn c on c._id = a.fk_column_rowid join byoRow r on r._id = c.fk_row_rowid join byoScheme h on h._id = r.fk_scheme_rowid"
                + " join system y on y._id = s.system_rowid where h.isBuiltIn = 1 and y.systemId = ?", systemId));
        // Days are joined through fk_system_rowid, so daily rows of other stored systems do not
        // count toward the 28.
        assertEquals(28, TestSupport.scalar("select count(*) from daily d join system y on d.fk_system_rowid = y._id where y.systemId = ?", systemId));
        // Looked up by tag; the one-entry check holds across tests only because settleWork prunes
        // finished work.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag("SystemUpdate_for_" + systemId).get();
        assertEquals(1, work.size());
    }

    /** The label -> value rows a detail screen shows in its Name_Value_List_Fragment. */
    static Map<String, String> shownRows(FragmentActivity screen) {
        // The fragment is found by id and cast; a screen without that fragment gives null and
        // fails with a NullPointerException below.
        Name_Value_List_Fragment list = (Name_Value_List_Fragment) screen.getSupportFragmentManager().findFragmentById(R.id.name_value_list_fragment);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            NameValueItem item = (NameValueItem) list.getListAdapter().getItem(i);
            // Labels are trimmed, so callers look up keys such as "Orientation:" without padding.
            // A repeated label keeps its first position but the last value, as LinkedHashMap does.
            rows.put(item.getName().trim(), item.getValue());
        }
        return rows;
    }

    /** The one marker the screen put on the map (the maps stand-in records it). */
    static Marker marker(Activity screen) {
        // A one-slot array lets the callback lambda hand the map out. The map may be delivered
        // through the main looper, so it is idled before map[0] is read.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map[0].getMarkers().size());
        // Also requires the camera to be centred on the marker, not just the marker to exist.
        assertEquals(map[0].getMarkers().get(0).getPosition(), map[0].getCamera().getTarget());
        return map[0].getMarkers().get(0);
    }

    /** A Search_Activity as the drawer's "search and add" opens it, with the master account set. */
    static Search_Activity searchScreen(ApplicationContext app) {
        // commit() writes synchronously, so the screen's onCreate sees the master account. Without
        // it Search_Activity finishes and opens MasterAPIDetail_Activity instead, as the third
        // test shows.
        app.prefs.edit().putString("prefGlobal_MasterSystemId", "1001").putString("prefGlobal_MasterSystemKey", "k1001secret").commit();
        return Robolectric.buildActivity(Search_Activity.class, new Intent(app, Search_Activity.class)).setup().get();
    }

    /** Picks the search type, types the text, presses Go and returns the first lines of the rows listed. */
    static List<String> search(Search_Activity screen, int type, String text) throws InterruptedException {
        // The spinner's selection is delivered through the main looper, so it is idled before
        // typing; the screen reacts to it by enabling or disabling the text field.
        screen.searchTypeSpinner.setSelection(type);
        shadowOf(Looper.getMainLooper()).idle();
        screen.searchStringView.setText(text);
        screen.goButton.performClick();
        // Waits on the task Go just started; backgroundTask must already be set by performClick or
        // the wait has nothing to watch.
        waitFor(screen.backgroundTask);
        ListAdapter adapter = screen.getListView().getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built fresh (no convert view) and read from android.R.id.text1, its
            // first line of text.
            rows.add(((TextView) adapter.getView(i, null, screen.getListView()).findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    /** Taps the row and returns the screen the app opens for it. */
    static Intent tap(Search_Activity screen, int position) {
        ListView list = screen.getListView();
        // A real row view is made so the click has a child to report; position also serves as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Null when the tap started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Long-presses the row and picks the context menu item, as a user does. */
    static void contextMenu(ListView list, int position, int itemId) {
        // Idles first so the list has laid out its children. getChildAt indexes visible children
        // only, so position must be a row on screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
        // Robolectric shows the context menu as an AlertDialog, and its adapter holds the
        // MenuItems.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Items are matched by id, not by title, and the first match is clicked; if none matches,
        // the test fails naming the id.
        for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++) {
            if (((MenuItem) shadowOf(menu).getAdapter().getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    @Test
    public void firstRunShowsTheServiceRefusalThenAddsTheSystemByIdAndKey() throws Exception {
        ApplicationContext app = TestSupport.app();
        Intent next = launch(app);
        // On a fresh app the launcher opens the first-run add screen, built here from the very
        // intent the launcher started.
        SystemAddInitial_Activity screen = Robolectric.buildActivity(SystemAddInitial_Activity.class, next).setup().get();

        screen.systemIdView.setText("1001");
        // A wrong key first: the server's refusal is shown as received and no system row is
        // written.
        screen.systemKeyView.setText("k1002secret");
        screen.okButton.performClick();
        waitFor(screen.backgroundTask);
        assertEquals("Unauthorized 401: Invalid API Key", ((TextView) screen.findViewById(R.id.txtErrorText)).getText().toString());
        assertEquals(0, systemRows("1001"));

        // Surrounding spaces are accepted, so the key is trimmed before it is sent.
        screen.systemKeyView.setText(" k1001secret ");
        screen.okButton.performClick();
        waitFor(screen.backgroundTask);
        assertTrue(screen.isFinishing());
        assertAdded(app, "1001");
        // SplashActivity now finds the system and opens the home screen.
        assertEquals(app.getPackageName() + ".byo.activities.SplashActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A second launch from scratch now ends on Schemes_Activity, so the stored system persists
        // across launches.
        assertEquals(Schemes_Activity.class.getName(), launch(app).getComponent().getClassName());
    }

    @Test
    public void firstRunAddsTheSampleSystemPickedFromTheSpinner() throws Exception {
        ApplicationContext app = TestSupport.app();
        SystemAddInitial_Activity screen = Robolectric.buildActivity(SystemAddInitial_Activity.class, launch(app)).setup().get();
        ((Spinner) screen.findViewById(R.id.spSampleSystem)).setSelection(1);
        // Position 1 picks the sample system that the assertions expect as 9001, and idling
        // delivers the selection before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        screen.okButton.performClick();
        waitFor(screen.backgroundTask);
        assertTrue(screen.isFinishing());
        assertAdded(app, "9001");
        // The sample is stored flagged as a sample system and without a key of its own.
        assertEquals(1, TestSupport.scalar("select count(*) from system where systemId = '9001' and isSampleSystem = 'TRUE' and key = ''"));
    }

    @Test
    public void searchWithoutAMasterAccountOpensItsScreenWhichChecksAndSavesIt() throws Exception {
        ApplicationContext app = TestSupport.app();
        // With no master account in the preferences the search screen closes at once and starts
        // the master account screen, whose intent is followed next.
        Search_Activity search = Robolectric.buildActivity(Search_Activity.class, new Intent(app, Search_Activity.class)).setup().get();
        assertTrue(search.isFinishing());
        Intent next = shadowOf(search).getNextStartedActivity();
        MasterAPIDetail_Activity master = Robolectric.buildActivity(MasterAPIDetail_Activity.class, next).setup().get();

        master.systemIdText.setText("1001");
        master.systemKeyText.setText("wrong");
        master.okButton.performClick();
        waitFor(master.task);
        // This screen prefixes the server's refusal with "Exception... ", unlike the first-run
        // screen.
        assertEquals("Exception... Unauthorized 401: Invalid API Key", ((TextView) master.findViewById(R.id.txtErrorText)).getText().toString());
        // A refused key saves nothing to the preferences.
        assertEquals("", app.prefs.getString("prefGlobal_MasterSystemId", ""));

        // A space inside the key still passes and is stored with it removed, so all whitespace is
        // stripped, not only the ends.
        master.systemKeyText.setText("k1001 secret");
        master.okButton.performClick();
        waitFor(master.task);
        assertTrue(master.isFinishing());
        assertEquals("1001", app.prefs.getString("prefGlobal_MasterSystemId", ""));
        assertEquals("k1001secret", app.prefs.getString("prefGlobal_MasterSystemKey", ""));
        // Only checked: the master system is not added.
        assertEquals(0, systemRows("1001"));
    }

    @Test
    public void searchByTextAndByEachTypeListsTheServerResults() throws Exception {
        Search_Activity screen = searchScreen(TestSupport.app());
        // Each spinner position 0 to 4 is its own search type, and each search replaces the list
        // rather than adding to it.
        assertEquals(Arrays.asList("Harbour View"), search(screen, 0, "harbour"));
        assertEquals(Arrays.asList("Gum Tree Solar"), search(screen, 1, "trina"));
        assertEquals(Arrays.asList("Red Roof"), search(screen, 2, "SMA"));
        // Favourites are the master system's; the text field is disabled for them.
        assertEquals(Arrays.asList("Gum Tree Solar", "Red Roof"), search(screen, 3, ""));
        assertFalse(screen.searchStringView.isEnabled());
        // Moving on from the favourites position enables the text field again.
        assertEquals(Arrays.asList("Eastern Seaboard"), search(screen, 4, "east"));
        assertTrue(screen.searchStringView.isEnabled());
    }

    @Test
    public void systemAndTeamAreAddedFromTheirDetailScreens() throws Exception {
        ApplicationContext app = TestSupport.app();
        Search_Activity search = searchScreen(app);
        search(search, 0, "harbour");
        Intent detail = tap(search, 0);
        // A system row opens the map variant of the search detail screen.
        assertEquals(SearchDetailSystem_Activity_withMap.class.getName(), detail.getComponent().getClassName());
        SearchDetailSystem_Activity systemScreen = Robolectric.buildActivity(SearchDetailSystem_Activity_withMap.class, detail).setup().get();
        Map<String, String> rows = shownRows(systemScreen);
        assertEquals("N", rows.get("Orientation:"));
        assertEquals("5200", rows.get("Size watts:"));
        assertEquals("2000 Sydney", rows.get("Location:"));
        assertEquals("Jinko", rows.get("Panel brand:"));
        assertEquals("Fronius", rows.get("Inverter brand:"));
        assertEquals("28", rows.get("Outputs:"));
        // The last output is expected to be today's date in yyyyMMdd form.
        assertEquals(LocalDate.now().toString("yyyyMMdd"), rows.get("Last output:"));
        Marker marker = marker(systemScreen);
        assertEquals("Harbour View", marker.getTitle());
        assertEquals(new LatLng(-33.8688, 151.2093), marker.getPosition());

        systemScreen.addButton.performClick();
        // The add runs in retainedAttachment, a task the screen keeps. Checking isFinishing and
        // the toast after it ends proves the screen closed itself only after a successful add.
        waitFor(systemScreen.retainedAttachment);
        assertTrue(systemScreen.isFinishing());
        assertEquals("System added", ShadowToast.getTextOfLatestToast());
        assertAdded(app, "1001");

        // The same search screen is reused: position 4 lists teams, and its first row opens the
        // team detail screen.
        search(search, 4, "ixlavia");
        detail = tap(search, 0);
        assertEquals(SearchDetailTeam_Activity.class.getName(), detail.getComponent().getClassName());
        SearchDetailTeam_Activity teamScreen = Robolectric.buildActivity(SearchDetailTeam_Activity.class, detail).setup().get();
        rows = shownRows(teamScreen);
        assertEquals("Community", rows.get("Type:"));
        assertEquals("Everyone using the IxlaVia app", rows.get("Description:"));
        teamScreen.addButton.performClick();
        waitFor(teamScreen.retainedAttachment);
        assertTrue(teamScreen.isFinishing());
        // A team is stored like a system, so the same row, scheme, day and work checks apply under
        // its id.
        assertAdded(app, "t1");
    }

    @Test
    public void systemAndTeamAreAddedFromTheResultListMenuAndThenShown() throws Exception {
        ApplicationContext app = TestSupport.app();
        Search_Activity search = searchScreen(app);
        search(search, 0, "harbour");
        // The long-press menu's systemAdd item adds straight from the list, through the search
        // screen's own backgroundTask.
        contextMenu(search.getListView(), 0, R.id.systemAdd);
        waitFor(search.backgroundTask);
        assertAdded(app, "1001");
        // After adding, the list opens the stored system's detail screen, passing its id in the
        // systemId extra.
        Intent shown = shadowOf(search).getNextStartedActivity();
        assertEquals(SystemDetail_Activity_withMap.class.getName(), shown.getComponent().getClassName());
        assertEquals("1001", shown.getStringExtra("systemId"));
        // A stored row now opens the stored system's screen.
        assertEquals(SystemDetail_Activity_withMap.class.getName(), tap(search, 0).getComponent().getClassName());

        // The same menu item adds a team and then opens TeamDetail_Activity, keyed by the same
        // systemId extra.
        search(search, 4, "east");
        contextMenu(search.getListView(), 0, R.id.systemAdd);
        waitFor(search.backgroundTask);
        assertAdded(app, "t2");
        shown = shadowOf(search).getNextStartedActivity();
        assertEquals(TeamDetail_Activity.class.getName(), shown.getComponent().getClassName());
        assertEquals("t2", shown.getStringExtra("systemId"));
    }
}
