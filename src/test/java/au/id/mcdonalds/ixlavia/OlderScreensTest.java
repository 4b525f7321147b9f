/*
 * Checks that every activity in the manifest survives setup from an intent. The test stores a
 * sample system, a team and a scheme, runs two searches and builds two sets of chart arguments. It
 * maps each screen's simple class name to an intent carrying those extras, then builds every
 * activity the package manager lists. Failures are collected rather than thrown, so one run
 * reports each failing screen with its exception.
 */
package au.id.mcdonalds.ixlavia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.byo.ByoScheme;
import app.byo.Column;
import app.byo.ColumnType;
import app.energy.AppDatabase;
import app.energy.DBSystem;
import app.energy.LiveFeedRecord;
import app.ixlavia.api.IxlaViaApi;
import app.ixlavia.api.IxlaViaEntry;
import au.id.mcdonalds.ixlavia.byo.dynamite.ChartFragment;

/**
 * Every screen registered in the manifest opens from an Intent as a device would send it: each
 * <activity> the PackageManager lists is started with the extras the app itself puts on its
 * intents for that screen (a stored sample system and team, a search row, a chart column, a feed).
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Test
    public void everyRegisteredScreenOpensFromAnIntent() throws Exception {
        ApplicationContext app = TestSupport.app();
        // The master account is set so that screens needing it open instead of redirecting.
        app.prefs.edit().putString("prefGlobal_MasterSystemId", "1001").putString("prefGlobal_MasterSystemKey", "k1001secret").commit();
        AppDatabase db = app.getRepository();
        // Stored as SystemAddInitialTask and SearchTeamTask store them (the history fetch is left out).
        DBSystem system = new DBSystem(db, "9001", "", true, true, false);
        // The system is saved before a scheme is built on it.
        system.save();
        ByoScheme scheme = new ByoScheme(db, system);
        new DBSystem(db, "t1", "", true, false, true).save();
        // Search types as Search_Activity maps its spinner's first and team positions.
        int[] searchTypes = androidx.room.d_2.au$id$mcdonalds$ixlavia$Globals$SystemSearchType$s$values();
        // Search results come back as entries whose getSource is the row the search detail screens
        // take as their extra.
        List<IxlaViaEntry> systems = IxlaViaApi.searchSystems(db, "Harbour", searchTypes[0]);
        List<IxlaViaEntry> teams = IxlaViaApi.searchSystems(db, "ixlavia team", searchTypes[4]);
        // An intraday column over the last 60 days with no summary, and a daily drill column over
        // one month summarised by month, both on the scheme's first row.
        Bundle chart = ChartFragment.createArguments(new Column(scheme.getRows().get(0), ColumnType.INTRADAY),
                new DateTime().minusDays(60), new DateTime(), null, null, SummaryPeriod.NONE, ChartInterval.NONE, 0);
        Bundle drill = ChartFragment.createArguments(new Column(scheme.getRows().get(0), ColumnType.DAILY),
                new DateTime().minusMonths(1), new DateTime(), null, null, SummaryPeriod.MONTH, ChartInterval.MONTH, 0);

        Map<String, Intent> extras = new HashMap<>();
        // These five system screens all share an intent naming the stored sample system.
        for (String screen : new String[] {"SystemDetail_Activity", "SystemDetail_Activity_withMap", "SystemEdit_Activity",
                "SystemAddOutput_Activity", "SystemTariffs_Activity"}) {
            extras.put(screen, new Intent().putExtra("systemId", "9001"));
        }
        extras.put("TeamDetail_Activity", new Intent().putExtra("systemId", "t1"));
        extras.put("SearchDetailSystem_Activity", new Intent().putExtra("arg_search_datarow", systems.get(0).getSource()));
        // Both variants of a screen share one intent object, which is safe because each is copied
        // below.
        extras.put("SearchDetailSystem_Activity_withMap", extras.get("SearchDetailSystem_Activity"));
        extras.put("SearchDetailTeam_Activity", new Intent().putExtra("arg_search_datarow", teams.get(0).getSource()));
        extras.put("SchemeEdit_Activity", new Intent().putExtra("arg_scheme_id", scheme.getId()).putExtra("arg_view_mode", false));
        extras.put("Dynamite_Activity_normal", new Intent().putExtras(chart));
        extras.put("Dynamite_Activity_drill", new Intent().putExtras(drill));
        // A new live feed record is created here just to get an id that both feed screens can
        // open.
        extras.put("LiveFeed_Activity", new Intent().putExtra("arg_livefeed_id", new LiveFeedRecord(db, "New Live Feed").getId()));
        extras.put("LiveFeed_Config_Activity", extras.get("LiveFeed_Activity"));
        extras.put("ConfigureActivity11", new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 11));
        extras.put("ConfigureActivity21", new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 21));
        extras.put("WidgetEditConfig_Activity", new Intent().putExtra("WidgetId", "11"));

        StringBuilder failures = new StringBuilder();
        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo screen : screens) {
            // Keyed by the simple name after the last dot; screens not in the map get an empty
            // intent.
            Intent given = extras.get(screen.name.substring(screen.name.lastIndexOf('.') + 1));
            // The given intent is copied so setClassName does not change the shared ones.
            Intent intent = (given == null ? new Intent() : new Intent(given)).setClassName(app, screen.name);
            try {
                // Throwable is caught so that errors as well as exceptions in one screen still let
                // the rest be built.
                Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), intent).setup();
            } catch (Throwable e) {
                failures.append(screen.name).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }
}
