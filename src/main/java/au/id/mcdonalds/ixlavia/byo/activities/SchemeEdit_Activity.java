/*
 * Hosts the editing of one scheme in stacked fragment containers. The detail and row list are
 * placed once in onCreate, and the fragment callbacks drive everything after that. A chosen row
 * builds an intraday level-1 axis, places an axis selector for it, then calls onSeriesArgs
 * directly with the selector's starting toggles so the series list appears at once. Each later
 * toggle report from the selector goes through onSeriesArgs, which first clears the series editor
 * and then swaps the column pane. A chosen series opens the editor, and deleting that series
 * removes the editor again.
 */
package au.id.mcdonalds.ixlavia.byo.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.byo.Axis;
import app.byo.ByoScheme;
import app.byo.Column;
import app.byo.ColumnType;
import app.byo.Row;
import app.byo.Series;
import app.chart2.AxisFormatFragment;
import app.chart2.AxisListener;
import app.chart2.AxisSelectorFragment;
import app.chart2.ColumnPreviewFragment;
import app.chart2.SchemeDetailFragment;
import app.chart2.SeriesEditCallbacks;
import app.chart2.SeriesEditFragment;
import app.chart2.SeriesListCallbacks;
import app.chart2.SeriesListFragment;
import app.chart2.SeriesListener;
import app.ui.FragmentCallbacks;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.base.FragmentActivity_base;
import au.id.mcdonalds.ixlavia.byo.fragment.RowList_Fragment;

/**
 * Shows or edits the scheme given by arg_scheme_id; arg_view_mode (default true) is handed to
 * every fragment. The scheme detail and its row list are always shown. A chosen row shows the
 * axis selector for its intraday L1 axis; the selector's format, series and preview toggles pick
 * the pane below it; a chosen series opens its editor.
 */
public class SchemeEdit_Activity extends FragmentActivity_base implements FragmentCallbacks, SeriesListener,
        AxisListener, SeriesListCallbacks, SeriesEditCallbacks
{
    /**
     * Read once from the intent and forwarded to the row list, the axis format and series list
     * panes, and the series editor; the detail fragment and the column preview are not given it.
     */
    private boolean viewMode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scheme_edit);

        // A missing extra falls back to 0, which still goes to getOrCreate and into both
        // fragments' arguments.
        long schemeId = getIntent().getLongExtra("arg_scheme_id", 0);
        // Unless the caller passes false, every fragment that receives the flag opens in view
        // mode.
        viewMode = getIntent().getBooleanExtra("arg_view_mode", true);

        ByoScheme scheme = appContext.getSchemeStore().getOrCreate(schemeId);
        setTitle(scheme.getName());

        // Only on a fresh start: after recreation the fragment manager restores these two
        // fragments with their saved arguments, and replacing them again would discard the
        // restored instances and their state.
        if (savedInstanceState == null)
        {
            // The detail fragment receives only the scheme id, not the view mode.
            Bundle detailArgs = new Bundle();
            detailArgs.putLong("arg_scheme_id", schemeId);
            Bundle rowArgs = new Bundle();
            rowArgs.putLong("arg_scheme_id", schemeId);
            rowArgs.putBoolean("arg_view_mode", viewMode);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.scheme_detail_container, withArguments(new SchemeDetailFragment(), detailArgs))
                    .replace(R.id.row_list_container, withArguments(new RowList_Fragment(), rowArgs))
                    .commit();
        }
    }

    private static Fragment withArguments(Fragment fragment, Bundle args)
    {
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A row (chosen, or renamed) from RowList_Fragment, or a series from SeriesListFragment.
     */
    @Override
    public void handle(Class source, Bundle args)
    {
        if (args.containsKey("arg_row_id"))
        {
            Row row = appContext.getRowStore().getOrCreate(args.getLong("arg_row_id"));
            // The selector's own defaults when no toggle is checked: intraday, L1.
            Axis axis = new Axis(new Column(row, ColumnType.INTRADAY), 1);

            // Series is the one toggle set to true, so the selector starts on the series list and
            // the same bundle can drive the pane below.
            Bundle selectorArgs = new Bundle();
            selectorArgs.putLong("arg_axis_id", axis.getId());
            selectorArgs.putBoolean("arg_cas_format_selected", false);
            selectorArgs.putBoolean("arg_cas_series_selected", true);
            selectorArgs.putBoolean("arg_cas_preview_selected", false);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.axis_selector_container, withArguments(new AxisSelectorFragment(), selectorArgs))
                    .commit();
            // Reuses the selector's bundle so the series list pane appears at once for the new
            // axis; this also removes any series editor left from the previously chosen row.
            onSeriesArgs(selectorArgs);
        }
        else if (args.containsKey("arg_series_id"))
        {
            // The editor receives only the series id and the view mode, not the axis.
            Bundle editArgs = new Bundle();
            editArgs.putLong("arg_series_id", args.getLong("arg_series_id"));
            editArgs.putBoolean("arg_view_mode", viewMode);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.series_edit_container, withArguments(new SeriesEditFragment(), editArgs))
                    .commit();
        }
    }

    /**
     * The selector's axis or toggles changed: show the pane its toggles ask for.
     */
    @Override
    public void onSeriesArgs(Bundle arguments)
    {
        // If the key is absent, getLong returns 0.
        long axisId = arguments.getLong("arg_axis_id");

        Bundle paneArgs = new Bundle();
        Fragment pane = null;
        // The toggles are tested in the order format, series, preview, and the first true one
        // wins; for example, format and series both true gives the format pane, and none true
        // leaves pane null so the pane is removed.
        if (arguments.getBoolean("arg_cas_format_selected"))
        {
            paneArgs.putLong("arg_axis_id", axisId);
            paneArgs.putBoolean("arg_view_mode", viewMode);
            pane = withArguments(new AxisFormatFragment(), paneArgs);
        }
        else if (arguments.getBoolean("arg_cas_series_selected"))
        {
            paneArgs.putLong("arg_axis_id", axisId);
            paneArgs.putBoolean("arg_view_mode", viewMode);
            pane = withArguments(new SeriesListFragment(), paneArgs);
        }
        else if (arguments.getBoolean("arg_cas_preview_selected"))
        {
            // The preview is keyed by the column id read from the axis in the repository, not by
            // the axis id itself.
            paneArgs.putLong("arg_column_id", appContext.getAxisRepository().getOrCreate(axisId).getColumnRowId());
            pane = withArguments(new ColumnPreviewFragment(), paneArgs);
        }

        // Runs on every toggle change, so an editor opened under the series list never stays
        // beneath a different pane.
        removeFragment(R.id.series_edit_container);
        if (pane != null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.column_pane_container, pane)
                    .commit();
        }
        else
        {
            // No toggle selected: clear whatever pane was showing.
            removeFragment(R.id.column_pane_container);
        }
    }

    /**
     * Commits its own transaction, and does nothing when the container holds no fragment.
     */
    private void removeFragment(int containerId)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        if (fragment != null)
        {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onAxisChanged(Axis axis)
    {
        // Only logs; the selector's axis change reaches the panes through onSeriesArgs instead.
        Log.i(logTag, "onAxisChanged -> " + axis.getId());
    }

    @Override
    public void onSeriesDeleted(Series series)
    {
        // The editor belonged to the deleted series, so its container is emptied.
        removeFragment(R.id.series_edit_container);
    }

    /**
     * A saved series changes its column's graph: saving the column stamps its regeneration time,
     * so cached graphs of it are redrawn.
     */
    @Override
    public void onSeriesSaved(Series series)
    {
        series.axis.column.save();
    }
}
