/*
 * Shows a live power feed as a custom view plus a rolling line chart of generation and
 * consumption. onCreate requires a livefeed id argument, and onCreateView builds the view and a
 * bare plot with four series. onResume loads the feed record, builds the two FeedSeries and starts
 * a LiveFeedUpdateTask; onPause cancels that task. The task reads and writes this fragment's
 * package-visible fields directly, so the view, plot and series from onCreateView must exist
 * before onResume starts it. Two menu items toggle the chart's visibility and the view's debug
 * overlay.
 */
package app.livefeed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidplot.Plot;
import com.androidplot.ui.Size;
import com.androidplot.ui.SizeMode;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;

import app.energy.LiveFeedRecord;
import app.ui.BaseFragment;
import au.id.mcdonalds.ixlavia.R;
import chart.ChartSeries;
import feed.FeedSeries;
import org.joda.time.DateTime;

public class LiveFeedFragment extends BaseFragment {
    FeedSeries generatingFeed;
    FeedSeries consumingFeed;

    private LiveFeedUpdateTask updateTask;
    LiveFeedView feedView;

    /**
     * Redrawn by the update task after each 10-second roll of the series.
     */
    XYPlot plot;
    /**
     * Each of the four series starts with 60 zero points. The update task appends to and trims all
     * four together, so they stay the same length.
     */
    ChartSeries generatingSeries = null;
    ChartSeries consumingSeries = null;
    ChartSeries backgroundSeries = null;
    ChartSeries idleSeries = null;

    // time of last graph update
    DateTime lastUpdate = new DateTime();

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing arguments bundle or id fails here. Each lifecycle handler in this class
            // logs the exception and rethrows it rather than continuing half-initialised.
            if (!getArguments().containsKey("arg_livefeed_id")) {
                throw new IllegalStateException("ARG_LIVEFEED_ID is missing");
            }

            // Without this, onCreateOptionsMenu is not called and the two menu items never appear.
            setHasOptionsMenu(true);
        } catch (Exception e) {
            applicationContext.logError(tag, "OnCreate", e);
            throw e;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ids 28 and 29 are the values matched in onOptionsItemSelected.
        menu.add(Menu.NONE,
                28,
                1,
                "Toggle Graph")
                .setIcon(R.drawable.ic_menu_graph)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE,
                29,
                1,
                "Toggle Dev Overlay");
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.livefeed_activity_fragment, container, false);
            // The feed view is created here and added to the game panel container, which must be a
            // LinearLayout or the cast throws.
            View foo = rootView.findViewById(R.id.gamePanel);
            ((LinearLayout) foo).addView(
                    feedView = new LiveFeedView(getActivity()));

            plot = rootView.findViewById(R.id.dynamicXYPlot);
            // The colour is read from the grid background paint before that paint is cleared
            // further down. It then colours the background and idle series.
            int textColor = (plot.getGraph().getGridBackgroundPaint()).getColor();
            // Rendering on the main thread matches the redraw calls, which come from
            // onProgressUpdate on the UI thread.
            plot.setRenderMode(Plot.RenderMode.USE_MAIN_THREAD);
            plot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            plot.setBorderPaint(null);
            plot.setBackgroundPaint(null);
            plot.setPlotMargins(0.0F, 0.0F, 0.0F, 0.0F);
            plot.setPlotPadding(0.0F, 0.0F, 0.0F, 0.0F);
            plot.getDomainTitle().setVisible(false);
            plot.getRangeTitle().setVisible(false);
            // Only the lower bound is pinned at 0, so the vertical scale grows to fit the largest
            // value shown.
            plot.setRangeLowerBoundary(0, BoundaryMode.FIXED);

            plot.getLegend().setVisible(false);

            XYGraphWidget chartPlot = plot.getGraph();

            // The graph widget fills the whole plot area with no margins, leaving only the 15-unit
            // padding set below.
            chartPlot.setSize(new Size(
                                    0.0F,
                                    SizeMode.FILL,
                                    0.0F,
                                    SizeMode.FILL));

            chartPlot.setMargins(0.0F, 0.0F, 0.0F, 0.0F);
            chartPlot.setPadding(15.0F, 15.0F, 15.0F, 15.0F);

            chartPlot.getBackgroundPaint().setColor(Color.TRANSPARENT);

            // Grid lines, origin lines and the grid background are all removed, so only the filled
            // series are visible.
            chartPlot.setDomainGridLinePaint(null);
            chartPlot.setRangeGridLinePaint(null);
            chartPlot.setRangeOriginLinePaint(null);
            chartPlot.setDomainOriginLinePaint(null);
            chartPlot.setGridBackgroundPaint(null);

            generatingSeries = new ChartSeries("seriesGenerating");
            consumingSeries = new ChartSeries("seriesConsuming");
            backgroundSeries = new ChartSeries("seriesBackground");
            idleSeries = new ChartSeries("seriesBackground");

            generatingSeries.clear();
            consumingSeries.clear();
            backgroundSeries.clear();
            idleSeries.clear();

            // Init the series with some zeros to get our plot to always have a height
            int graphColumns = 60;
            // With 60 zero points the chart spans its full width from the start. The update task
            // later keeps each series at 61 points.
            for (int series=0; series<graphColumns; series++) {
                generatingSeries.addPoint(null, 0);
                consumingSeries.addPoint(null, 0);

                backgroundSeries.addPoint(null, 0);
                idleSeries.addPoint(null, 0);
            }


            // Background and idle series share one formatter
            LineAndPointFormatter formatterBackground = new LineAndPointFormatter(
                    textColor, // line color
                    null, // point color
                    textColor, // fill color (optional)
                    null);
            // - Add to the plot
            plot.addSeries(backgroundSeries, formatterBackground);
            // Both series share formatterBackground, so they appear as the same grid colour,
            // filled below the line.
            plot.addSeries(idleSeries, formatterBackground);


            // Add the generating to the plot
            LineAndPointFormatter formatterGenerating = new LineAndPointFormatter(
                    Color.GREEN, // line color
                    null, // point color
                    Color.GREEN, // fill color (optional)
                    null);
            // Alpha 50 out of 255 makes the green fill mostly transparent, so the red consumption
            // fill and the other series stay visible where they overlap.
            formatterGenerating.getFillPaint().setAlpha(50);
            plot.addSeries(generatingSeries, formatterGenerating);


            // Add the consuming to the plot
            LineAndPointFormatter formatterConsuming = new LineAndPointFormatter(
                    Color.RED, // line color
                    null, // point color
                    Color.RED, // fill color (optional)
                    null);
            formatterConsuming.getFillPaint().setAlpha(50);
            plot.addSeries(consumingSeries, formatterConsuming);


            return rootView;
        } catch (Exception e) {
            applicationContext.logError(tag, "onCreateView", e);
            throw e;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases 29 and 28 are the item ids given in onCreateOptionsMenu. Any other value returns
        // false, leaving the selection to other handlers.
        switch (androidx.room.d_2.s(androidx.room.d_2.v(item.getItemId()))) {
            case 29:
                feedView.toggleDebugOverlay();
                return true;
            
            case 28:
                // Toggles between GONE and VISIBLE; a plot that is INVISIBLE is set to GONE by
                // this click.
                if (plot.getVisibility() == View.GONE) { plot.setVisibility(View.VISIBLE); }
                else { plot.setVisibility(View.GONE); }
                return true;

            default:
                return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();

        // cancel(true) interrupts the worker thread, which ends its loop at the next sleep. If
        // onResume failed before creating the task, updateTask is null and the resulting exception
        // is ignored.
        try {
            // Cancel the update task
            updateTask.cancel(true);

        } catch (Exception e) {
            // Ignore
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // The record is loaded again on every resume, using the id argument checked in
            // onCreate.
            LiveFeedRecord feedRec = new LiveFeedRecord(
                    store, getArguments().getLong("arg_livefeed_id"));

            // New FeedSeries objects replace any from an earlier resume: one built from the
            // generation mapping and one from the consumption mapping.
            generatingFeed = new FeedSeries(
                    applicationContext, feedRec.getGenerationMapping()).init();
            generatingFeed.setGenerating(true);

            consumingFeed = new FeedSeries(
                    applicationContext, feedRec.getConsumptionMapping()).init();
            consumingFeed.setConsuming(true);

            feedView.textSizeSet = true;

            // Create the update thread
            updateTask = new LiveFeedUpdateTask(this);
            // A new task is built on each resume because an AsyncTask instance can only be
            // executed once.
            updateTask.execute();

        } catch (Exception e) {
            applicationContext.logError(tag, "onResume", e);
            throw e;
        }
    }
}
