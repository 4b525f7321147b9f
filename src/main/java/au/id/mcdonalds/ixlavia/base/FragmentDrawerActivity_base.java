/*
 * Adds a navigation drawer to the fragment activities and turns drawer selections, delivered as
 * ApiResult extras through onResponse, into activity launches. A subclass calls setupDrawer once
 * its layout holding navigation_drawer and drawer_layout is set. onResume then reloads the drawer
 * items on each return, and the options-menu callbacks hold back the normal menu while the drawer
 * is open.
 */
package au.id.mcdonalds.ixlavia.base;

import app.energy.LiveFeedRecord;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;

import androidx.drawerlayout.widget.DrawerLayout;

import org.joda.time.DateTime;

import app.model2.ApiResult;
import app.model2.ResponseCallback;

import app.byo.ByoScheme;
import app.byo.Column;
import app.byo.ColumnType;
import app.byo.Row;

import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.PreferencesWithHeaders;
import au.id.mcdonalds.ixlavia.PreferencesWithHeaders$AboutFragment;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.Search_Activity;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import au.id.mcdonalds.ixlavia.applog.AppLog_Activity;
import au.id.mcdonalds.ixlavia.billingPBL.BillingItemActivity_BYO;
import au.id.mcdonalds.ixlavia.billingPBL.BillingItemActivity_LiveFeeds;
import au.id.mcdonalds.ixlavia.byo.dynamite.Dynamite_Activity_normal;
import au.id.mcdonalds.ixlavia.byo.dynamite.ChartFragment;
import au.id.mcdonalds.ixlavia.database.AndroidDatabaseManager;
import au.id.mcdonalds.ixlavia.livefeed.LiveFeed_Activity;
import au.id.mcdonalds.ixlavia.livefeed.LiveFeed_Config_Activity;
import au.id.mcdonalds.ixlavia.navigationdrawer.DrawerFragment;

public class FragmentDrawerActivity_base extends FragmentActivity_base implements ResponseCallback
{
    protected DrawerFragment drawerFragment;

    protected void setupDrawer()
    {
        // Precondition: the content view holding navigation_drawer must already be set. onResume
        // calls into this field, so setupDrawer has to run before the first resume.
        this.drawerFragment = (DrawerFragment) this.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        this.getTitle();

        this.drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public void onResponse(ApiResult result, Boolean finishOnLaunch)
    {
        // Each extra is checked on its own, so one result carrying several keys starts several
        // activities in this order. Null extras do nothing.
        if (result.getExtras() != null)
        {
            if (result.getExtras().containsKey("arg_scheme_id"))
            {
                ByoScheme scheme = appContext.getSchemeStore().getOrCreate(result.getExtras().getLong("arg_scheme_id"));
                // The code reads index 0 of the rows and of the systems, so it assumes the scheme
                // has at least one of each.
                Row row = scheme.getRows().get(0);

                if (scheme.getSystems().get(0).isTeam())
                {
                }
                else
                {
                }

                Column column;

                // Built-in schemes whose first system has no live data chart a daily column; all
                // other schemes chart an intraday column.
                if (scheme.isBuiltIn() && scheme.getSystems().get(0).isNoLiveData())
                {
                    column = new Column(row, ColumnType.DAILY);
                }
                else
                {
                    column = new Column(row, ColumnType.INTRADAY);
                }

                // The chart window runs from prefDays_Days days ago to now. With the default of
                // 60, it covers the 60 days before the tap.
                int defaultDays = appContext.getIntPref("prefDays_Days", 60);

                Bundle bundle = ChartFragment.createArguments(column,
                        new DateTime().minusDays(defaultDays),
                        new DateTime(), null, null, SummaryPeriod.NONE, ChartInterval.NONE, 0);
                Intent intent = new Intent(getBaseContext(), Dynamite_Activity_normal.class);
                intent.putExtras(bundle);
                startActivity(intent);

                // Only the scheme branch honours finishOnLaunch; the other launches leave this
                // activity open.
                if (finishOnLaunch)
                {
                    finish();
                }
            }

            if (result.getExtras().getBoolean("arg_application_log", false))
            {
                Intent intent;
                intent = new Intent(appContext, AppLog_Activity.class);
                startActivity(intent);
            }

            if (result.getExtras().getBoolean("arg_preferences", false))
            {
                startActivity(new Intent(appContext, PreferencesWithHeaders.class));
            }

            if (result.getExtras().getBoolean("arg_preferences_about", false))
            {
                Intent intent = new Intent(appContext, PreferencesWithHeaders.class);
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        PreferencesWithHeaders$AboutFragment.class.getName());
                intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                startActivity(intent);
            }

            if (result.getExtras().getBoolean("arg_subscribe_BYO", false))
            {
                Intent intent = new Intent(appContext, BillingItemActivity_BYO.class);
                startActivity(intent);
            }

            if (result.getExtras().getBoolean("arg_scheme_add", false))
            {
                Intent intent = new Intent(appContext, BillingItemActivity_BYO.class);
                startActivity(intent);
            }

            if (result.getExtras().getBoolean("arg_search_and_add", false))
            {
                startActivity(new Intent(appContext, Search_Activity.class));
            }

            if (result.getExtras().getBoolean("arg_subscribe_livefeeds", false))
            {
                Intent intent = new Intent(appContext, BillingItemActivity_LiveFeeds.class);
                startActivity(intent);
            }

            if (result.getExtras().getBoolean("arg_livefeed_add", false))
            {
                // A record is constructed with the name "New Live Feed" before the config screen
                // opens, and that screen receives the record's id.
                LiveFeedRecord feed = new LiveFeedRecord(appManager, "New Live Feed");

                Intent intent = new Intent(appContext, LiveFeed_Config_Activity.class);
                intent.putExtra("arg_livefeed_id", feed.getId());
                startActivity(intent);
            }

            // This key is read as a long, and LiveFeed_Activity is opened with the same id.
            if (result.getExtras().containsKey("arg_livefeed_id"))
            {
                Intent intent = new Intent(appContext, LiveFeed_Activity.class);
                intent.putExtra("arg_livefeed_id", result.getExtras().getLong("arg_livefeed_id"));
                startActivity(intent);
            }

            if (result.getExtras().getBoolean("arg_databasemanager", false))
            {
                Intent intent;
                intent = new Intent(appContext, AndroidDatabaseManager.class);
                startActivity(intent);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // While the drawer is closed, show the standard action bar with its title.
        if (this.drawerFragment != null && !this.drawerFragment.isDrawerOpen())
        {
            ActionBar actionBar = getActionBar();

            if (actionBar != null)
            {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayShowTitleEnabled(true);
            }

            // Returning true without adding items leaves the menu empty while the drawer is
            // closed.
            return true;
        }

        // When the drawer is open, or before setupDrawer has run, the superclass decides.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (this.drawerFragment != null && this.drawerFragment.isDrawerOpen())
        {
            // Returning false keeps the options menu from showing while the drawer is open.
            return false;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloaded on each resume so the drawer entries reflect changes made in activities
        // launched from it. This needs setupDrawer to have run first.
        this.drawerFragment.loadDrawerItems();
    }
}
