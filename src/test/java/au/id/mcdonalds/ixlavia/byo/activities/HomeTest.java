package au.id.mcdonalds.ixlavia.byo.activities;

import static au.id.mcdonalds.ixlavia.TestSupport.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.Search_Activity;
import au.id.mcdonalds.ixlavia.SystemAddInitial_Activity;
import au.id.mcdonalds.ixlavia.TestSupport;
import au.id.mcdonalds.ixlavia.applog.AppLog_Activity;
import au.id.mcdonalds.ixlavia.byo.dynamite.Dynamite_Activity_normal;
import au.id.mcdonalds.ixlavia.database.AndroidDatabaseManager;

/**
 * The home screen from the app's start, with system 1001 added on the first-run screen and team 1
 * from the search screen: its scheme list, drawer, dashboard, app log and database manager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // a dashboard graph read while GraphJob writes it decodes as on a device
public class HomeTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 1200);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Adds system 1001 on the first-run screen that a fresh start opens. */
    static void addFirstSystem() throws InterruptedException {
        SystemAddInitial_Activity add = start(SystemAddInitial_Activity.class, next(start(SplashActivity.class, new Intent())));
        ((EditText) add.findViewById(R.id.txtSystemId)).setText("1001");
        ((EditText) add.findViewById(R.id.txtSystemKey)).setText("k1001secret");
        add.findViewById(R.id.btnOk).performClick();
        await(() -> next(add) != null);   // back to the start screen
    }

    /** Adds team 1 through a team search, with the master account set. */
    static void addTeam(ApplicationContext app) throws InterruptedException {
        app.prefs.edit().putString("prefGlobal_MasterSystemId", "1002").putString("prefGlobal_MasterSystemKey", "k1002secret").commit();
        Search_Activity search = start(Search_Activity.class, new Intent());
        ((Spinner) search.findViewById(R.id.spSearchType)).setSelection(4);
        ((EditText) search.findViewById(R.id.txtSearchString)).setText("IxlaVia");
        search.findViewById(R.id.btnGo).performClick();
        await(() -> search.getListView().getCount() == 1);
        longPress(search.getListView(), 0, "Add");
        await(() -> next(search) != null);   // the added team's detail screen
    }

    /** The home screen as the launcher opens it. */
    static ActivityController<Schemes_Activity> home() {
        return Robolectric.buildActivity(Schemes_Activity.class, next(start(SplashActivity.class, new Intent()))).setup();
    }

    static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            texts.add(item instanceof Cursor ? ((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("name")) : String.valueOf(item));
        }
        return texts;
    }

    /** Long-presses a list row and picks a context-menu entry; returns the menu's titles. */
    static List<String> longPress(ListView list, int position, String choice) {
        list.setSelection(position);   // scrolled into view
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        List<String> titles = texts(items);
        int index = titles.indexOf(choice);
        items.performItemClick(items.getChildAt(index), index, items.getItemIdAtPosition(index));
        shadowOf(Looper.getMainLooper()).idle();
        return titles;
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeListsBothSchemesAndReachesViewerDrawerDashboardLogAndDatabase() throws Exception {
        ApplicationContext app = TestSupport.app();
        app.prefs.edit().putBoolean("prefGlobal_EnableApplicationLog", true).commit();
        addFirstSystem();
        addTeam(app);

        ActivityController<Schemes_Activity> controller = home();
        Schemes_Activity home = controller.get();
        ListView schemes = (ListView) home.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Harbour View", "IxlaVia App Users"), texts(schemes));

        // A click opens the scheme in the viewer, on a column of its own.
        click(schemes, 0);
        Intent viewer = next(home);
        assertEquals(Dynamite_Activity_normal.class.getName(), viewer.getComponent().getClassName());
        assertEquals(schemes.getItemIdAtPosition(0), scalar("select r.fk_scheme_rowid from byoColumn c join byoRow r on r._id = c.fk_row_rowid where c._id = ?",
                viewer.getLongExtra("arg_column_id", 0)));
        assertEquals("Harbour View", ((TextView) home.findViewById(R.id.scheme_detail)).getText().toString());

        // A built-in scheme offers the system actions: "Edit" edits its system; copying needs a
        // membership, so a non-member gets the purchase screen.
        assertEquals(Arrays.asList("Edit", "Delete", "View Scheme", "Copy Scheme"), longPress(schemes, 0, "Edit"));
        Intent editSystem = next(home);
        assertEquals(".SystemEdit_Activity", editSystem.getComponent().getShortClassName());
        assertEquals("1001", editSystem.getStringExtra("systemId"));
        longPress(schemes, 0, "Copy Scheme");
        assertEquals(".billingPBL.BillingItemActivity_BYO", next(home).getComponent().getShortClassName());
        assertEquals(2, scalar("select count(*) from byoScheme"));

        // Each drawer entry opens its screen; "Add live feed" makes a feed, listed on return.
        ListView drawer = (ListView) home.findViewById(R.id.navigation_drawer);
        List<Intent> opened = new ArrayList<>();
        List<String> screens = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            click(drawer, i);
            opened.add(next(home));
            screens.add(opened.get(i).getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList(".byo.dynamite.Dynamite_Activity_normal", ".byo.dynamite.Dynamite_Activity_normal",
                ".billingPBL.BillingItemActivity_BYO", ".Search_Activity", ".livefeed.LiveFeed_Config_Activity",
                ".billingPBL.BillingItemActivity_BYO", ".billingPBL.BillingItemActivity_LiveFeeds", ".PreferencesWithHeaders",
                ".PreferencesWithHeaders", ".applog.AppLog_Activity", ".database.AndroidDatabaseManager"), screens);
        assertEquals(schemes.getItemIdAtPosition(1), scalar("select r.fk_scheme_rowid from byoColumn c join byoRow r on r._id = c.fk_row_rowid where c._id = ?",
                opened.get(1).getLongExtra("arg_column_id", 0)));
        assertTrue(opened.get(8).getStringExtra(":android:show_fragment").endsWith("AboutFragment"));
        long feed = opened.get(4).getLongExtra("arg_livefeed_id", 0);
        controller.pause().resume();
        assertEquals("New Live Feed", drawer.getItemAtPosition(2));
        click(drawer, 2);
        Intent feedScreen = next(home);
        assertEquals(".livefeed.LiveFeed_Activity", feedScreen.getComponent().getShortClassName());
        assertEquals(feed, feedScreen.getLongExtra("arg_livefeed_id", 0));

        // "Add to dashboard" in the viewer puts the column on the dashboard, drawn; a tap opens it.
        ActivityController<Dynamite_Activity_normal> view = Robolectric.buildActivity(Dynamite_Activity_normal.class, viewer).setup();
        assertTrue(shadowOf(view.get()).clickMenuItem(R.id.dynamiteAddToDashboard));
        ActivityController<MainActivity> dashboardScreen = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("arg_force_show_dashboard", true)).setup();
        MainActivity dashboard = dashboardScreen.get();
        ListView dashItems = (ListView) dashboard.findViewById(R.id.dashboard_list);
        await(() -> dashItems.getChildCount() == 1 && ((ImageView) dashItems.getChildAt(0).findViewById(R.id.dashGraph)).getDrawable() != null);
        assertEquals("Harbour View - Generation", ((TextView) dashItems.getChildAt(0).findViewById(R.id.dashTitle)).getText().toString());
        click(dashItems, 0);
        assertEquals(viewer.getLongExtra("arg_column_id", 0), next(dashboard).getLongExtra("arg_column_id", -1));

        // The app log lists what the app logged (graph jobs, updates; logging switched off now so
        // background jobs add no more); Refresh shows an entry the database manager writes
        // meanwhile; Clear empties it.
        app.prefs.edit().putBoolean("prefGlobal_EnableApplicationLog", false).commit();
        ActivityController<AppLog_Activity> logScreen = Robolectric.buildActivity(AppLog_Activity.class, opened.get(9)).setup();
        ListView log = (ListView) logScreen.get().findViewById(android.R.id.list);
        long logged = scalar("select count(*) from appLog");
        assertTrue(logged > 0);
        assertEquals(logged, log.getCount());

        // The database manager runs a typed statement and shows its rows, or the error.
        AndroidDatabaseManager manager = start(AndroidDatabaseManager.class, opened.get(10));
        TextView message = (TextView) manager.findViewById(R.id.tvQueryMessage);
        TableLayout result = (TableLayout) manager.findViewById(R.id.tlQueryResult);
        run(manager, "select name from byoScheme order by _id");
        assertEquals("Success", message.getText().toString());
        assertEquals(3, result.getChildCount());
        assertEquals("IxlaVia App Users", ((TextView) ((TableRow) result.getChildAt(2)).getChildAt(0)).getText().toString());
        run(manager, "select * from nope");
        assertTrue(message.getText().toString().startsWith("no such table: nope"));
        assertEquals(0, result.getChildCount());
        run(manager, "select abs(-9223372036854775807 - 1)");   // fails on reading its row, not when prepared
        assertTrue(message.getText().toString().startsWith("integer overflow"));
        run(manager, "insert into appLog (timestamp, tag, message) values ('20261217 10:00:00', 'Manager', 'typed')");

        assertTrue(shadowOf(logScreen.get()).clickMenuItem(22));
        assertEquals(logged + 1, log.getCount());
        assertTrue(shadowOf(logScreen.get()).clickMenuItem(23));
        assertEquals(0, log.getCount());
        assertEquals(0, scalar("select count(*) from appLog"));
        view.pause();   // paused, the screens leave the shared event bus
        dashboardScreen.pause();
        logScreen.pause();
    }

    static void run(AndroidDatabaseManager manager, String sql) {
        ((EditText) manager.findViewById(R.id.etQuery)).setText(sql);
        manager.findViewById(R.id.btnRunQuery).performClick();
    }
}
