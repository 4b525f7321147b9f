/*
 * The dashboard: a list with one row per dashItem row, showing that item's column graph. Each
 * onResume registers on EventBus and runs reload, which swaps in a fresh cursor and queues a
 * GraphJob per item that draws into the file named by graphArguments. When a GraphReadyEvent
 * arrives the adapter rebinds, and bindView loads that same file from the cache directory, so the
 * names used by graphArguments and bindView must agree. A RefreshAllEvent runs reload again,
 * onPause unregisters, and onDestroy drops the cursor.
 */
package au.id.mcdonalds.ixlavia.byo.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import java.io.File;

import app.byo.Column;
import app.energy.DashItem;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import au.id.mcdonalds.ixlavia.base.FragmentDrawerActivity_base;
import au.id.mcdonalds.ixlavia.byo.dynamite.ChartFragment;
import au.id.mcdonalds.ixlavia.byo.dynamite.Dynamite_Activity_normal;
import event.RefreshAllEvent;
import graph.GraphReadyEvent;
import graph.job.GraphJob;

/**
 * The dashboard (what arg_force_show_dashboard asks for): one row per dashItem, each showing its
 * column's graph drawn by a GraphJob for the dashboard. A tap opens the column in the viewer.
 */
public class MainActivity extends FragmentDrawerActivity_base
{
    private ListView dashList;
    private DashItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard_activity);
        setupDrawer();

        dashList = (ListView) findViewById(R.id.dashboard_list);
        // The adapter starts with no cursor; the first reload in onResume supplies one.
        adapter = new DashItemAdapter(this, null);
        dashList.setAdapter(adapter);
        dashList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // CursorAdapter passes the row's _id column as id, so the item is rebuilt from its
                // database row.
                DashItem item = new DashItem(appManager, id);
                // With prefDays_Days unset the viewer opens on the last 60 days, with no width or
                // height given.
                int defaultDays = appContext.getIntPref("prefDays_Days", 60);

                Intent intent = new Intent(getBaseContext(), Dynamite_Activity_normal.class);
                intent.putExtras(ChartFragment.createArguments(item.column,
                        new DateTime().minusDays(defaultDays), new DateTime(), null, null,
                        item.getDaygroupType(), item.getDrillPeriod(), 0));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registering here and unregistering in onPause keeps the calls paired, since EventBus
        // throws on a second register of the same subscriber.
        EventBus.getDefault().register(this);
        reload();
    }

    @Override
    protected void onPause()
    {
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // changeCursor closes the old cursor, so the adapter's cursor is released here.
        adapter.changeCursor(null);

        super.onDestroy();
    }

    /**
     * Re-reads the dashItem rows and queues a graph job for each; a graph that is up to date is
     * not redrawn by the job, which still posts GraphReadyEvent.
     */
    private void reload()
    {
        // The previous cursor is closed by changeCursor.
        adapter.changeCursor(appManager.getDashItemCursor());

        // Graphs are drawn at full screen width and the row's fixed graph height.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDimensionPixelSize(R.dimen.dashboard_graph_height);

        // A separate cursor is used for queuing jobs, so walking it does not move the adapter's
        // cursor, and it is closed when the loop ends.
        Cursor cursor = appManager.getDashItemCursor();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
        {
            DashItem item = new DashItem(appManager, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            appContext.getRequestQueue().addJobInBackground(new GraphJob(graphArguments(item, width, height), 1));
        }
        cursor.close();
    }

    /**
     * The viewer's page arguments for the item's column, over the span of the viewer page of its
     * type (today, the daily days, 84 days of weeks, 12 months, 12 years), drawn for the dashboard
     * into its own file.
     */
    static Bundle graphArguments(DashItem item, int width, int height)
    {
        Column column = item.column;
        DateTime dateTo = new DateTime();
        DateTime dateFrom;

        // For a DAILY column with prefDays_Days at 60, dateFrom is 59 days before now, so the span
        // is 60 days counting today; an INTRADAY column covers today only.
        switch (column.getColumnType())
        {
            case INTRADAY:
                dateFrom = dateTo;
                break;
            case DAILY:
                dateFrom = dateTo.minusDays(column.getStore().getContext().getIntPref("prefDays_Days", 60) - 1);
                break;
            default:
                // A day group that is neither WEEK nor MONTH falls through to the 12-year span.
                if (item.getDaygroupType() == SummaryPeriod.WEEK)
                    dateFrom = dateTo.minusDays(84);
                else if (item.getDaygroupType() == SummaryPeriod.MONTH)
                    dateFrom = dateTo.minusMonths(12);
                else
                    dateFrom = dateTo.minusYears(12);
                break;
        }

        Bundle args = ChartFragment.createArguments(column, dateFrom, dateTo, width, height,
                item.getDaygroupType(), item.getDrillPeriod(), 0);
        // The flag and the file name mark this as a dashboard drawing kept apart from the viewer's
        // own graphs.
        args.putBoolean("arg_is_for_dashboard", true);
        // bindView looks in the cache directory for this same name.
        args.putString("arg_graph_filename", "dash_" + item.getId() + ".png");
        return args;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GraphReadyEvent event)
    {
        // Rebinding reads each row's graph file again.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshAllEvent event)
    {
        // reload re-reads the rows and queues a job for every item again.
        reload();
    }

    /**
     * Binds a dashItem row: the scheme and row name of its column, and its graph file when drawn.
     */
    class DashItemAdapter extends CursorAdapter
    {
        DashItemAdapter(Context context, Cursor cursor)
        {
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            return LayoutInflater.from(context).inflate(R.layout.dashboard_row, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            // A DashItem is built for each bind from the row's _id.
            DashItem item = new DashItem(appManager, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

            ((TextView) view.findViewById(R.id.dashTitle)).setText(
                    item.column.row.scheme.getName() + " - " + item.column.row.getName());

            ImageView graph = (ImageView) view.findViewById(R.id.dashGraph);
            File file = new File(appContext.getCacheDirectory(), "dash_" + item.getId() + ".png");
            // Until the job has written the file the image is cleared, so a recycled row does not
            // keep another item's graph.
            if (file.exists())
                graph.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            else
                graph.setImageDrawable(null);
        }
    }
}
