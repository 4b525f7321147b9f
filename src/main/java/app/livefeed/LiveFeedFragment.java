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

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.l_2;

import o2.t_2;
import o2.v_2;

import app.energy.LiveFeedRecord;
import app.ui.BaseFragment;
import au.id.mcdonalds.ixlavia.R;
import chart.ChartSeries;
import feed.FeedSeries;
import time.DateTime;

/**
 * Shows a generation feed and a consumption feed as a live view and a rolling graph. Feeds and the
 * update task are rebuilt on every resume and cancelled on pause.
 */
public class LiveFeedFragment extends BaseFragment {
    FeedSeries generatingFeed;
    FeedSeries consumingFeed;

    private LiveFeedUpdateTask updateTask;
    LiveFeedView feedView;

    XYPlot plot;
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
            // onResume reads this id, so its absence fails here first. Errors are logged, then
            // rethrown.
            if (!getArguments().containsKey("arg_livefeed_id")) {
                throw new IllegalStateException("ARG_LIVEFEED_ID is missing");
            }

            setHasOptionsMenu(true);
        } catch (Exception e) {
            applicationContext.logError(tag, "OnCreate", e);
            throw e;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ids 28 and 29 must match the cases in onOptionsItemSelected.
        menu.add(0,
                28,
                1,
                "Toggle Graph")
                .setIcon(R.drawable.ic_menu_graph)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0,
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
            // gamePanel must be a LinearLayout. The live view is created here and kept as feedView
            // for the update task.
            View foo = rootView.findViewById(R.id.gamePanel);
            ((LinearLayout) foo).addView(
                    feedView = new LiveFeedView(getActivity()));

            plot = rootView.findViewById(R.id.dynamicXYPlot);
            // This colour is reused for the background and idle series below.
            int textColor = (plot.K().Q()).getColor();
            plot.B(com.androidplot.c_2.USE_MAIN_THREAD);
            plot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            plot.t(null);
            plot.s(null);
            plot.z(0.0F, 0.0F, 0.0F, 0.0F);
            plot.A(0.0F, 0.0F, 0.0F, 0.0F);
            plot.J().L(false);
            plot.P().L(false);
            plot.a0(0, com.androidplot.xy.a_2.FIXED);

            plot.L().L(false);

            l_2 chartPlot = plot.K();

            chartPlot.K(new t_2(
                                    0.0F,
                                    v_2.FILL,
                                    0.0F,
                                    v_2.FILL));

            chartPlot.e(0.0F, 0.0F, 0.0F, 0.0F);
            chartPlot.a(15.0F, 15.0F, 15.0F, 15.0F);

            chartPlot.p().setColor(Color.TRANSPARENT);

            chartPlot.U(null);
            chartPlot.d0(null);
            chartPlot.e0(null);
            chartPlot.V(null);
            chartPlot.W(null);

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
            plot.c(backgroundSeries, formatterBackground);
            plot.c(idleSeries, formatterBackground);


            // Add the generating to the plot
            LineAndPointFormatter formatterGenerating = new LineAndPointFormatter(
                    Color.GREEN, // line color
                    null, // point color
                    Color.GREEN, // fill color (optional)
                    null);
            // Alpha 50 of 255 leaves this colour mostly transparent.
            formatterGenerating.i().setAlpha(50);
            plot.c(generatingSeries, formatterGenerating);


            // Add the consuming to the plot
            LineAndPointFormatter formatterConsuming = new LineAndPointFormatter(
                    Color.RED, // line color
                    null, // point color
                    Color.RED, // fill color (optional)
                    null);
            formatterConsuming.i().setAlpha(50);
            plot.c(consumingSeries, formatterConsuming);


            return rootView;
        } catch (Exception e) {
            applicationContext.logError(tag, "onCreateView", e);
            throw e;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (androidx.room.d_2.s(androidx.room.d_2.v(item.getItemId()))) {
            case 29:
                feedView.toggleDebugOverlay();
                return true;
            
            case 28:
                // Only GONE becomes VISIBLE; VISIBLE or INVISIBLE becomes GONE.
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

        // Interrupting the task's sleep ends its loop. If onResume failed before creating the
        // task, this throws and is ignored.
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
            // The feeds are rebuilt from the stored record on every resume, so values from before
            // a pause are not reused.
            LiveFeedRecord feedRec = new LiveFeedRecord(
                    store, getArguments().getLong("arg_livefeed_id"));

            generatingFeed = new FeedSeries(
                    applicationContext, feedRec.getGenerationMapping()).init();
            generatingFeed.setGenerating(true);

            consumingFeed = new FeedSeries(
                    applicationContext, feedRec.getConsumptionMapping()).init();
            consumingFeed.setConsuming(true);

            feedView.textSizeSet = true;

            // Create the update thread
            updateTask = new LiveFeedUpdateTask(this);
            // An AsyncTask runs only once, so each resume needs a new task.
            updateTask.execute();

        } catch (Exception e) {
            applicationContext.logError(tag, "onResume", e);
            throw e;
        }
    }
}
