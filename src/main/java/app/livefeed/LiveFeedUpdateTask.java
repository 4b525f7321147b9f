/*
 * Runs a background loop that, about once a second, fetches each feed reporting it needs an update
 * and then asks the UI thread to refresh. onProgressUpdate derives net export and import power
 * from the two feeds' current slot values. It pushes them, with the latest feed time, to the
 * fragment's view, and every 10 seconds appends a point to each chart series. The loop stops only
 * when a sleep is interrupted, as cancel(true) from the fragment's onPause does. Feed data is
 * written on the background thread and read on the UI thread through the shared fragment fields.
 */
package app.livefeed;

import android.os.AsyncTask;
import android.util.Log;

import app.ixlavia.api.HttpClient;
import feed.FeedSeries;
import org.joda.time.DateTime;

/**
 * Refreshes both live feeds in the background once a second and pushes
 * the values to the fragment's view and graph.
 */
public class LiveFeedUpdateTask extends AsyncTask<String, String, String> {
    DateTime lastTime;
    final LiveFeedFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment LiveFeedFragment object.
     */
    public LiveFeedUpdateTask(LiveFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(String... params) {
        // Cleared only by an interrupted sleep; no other path ends the loop.
        Boolean keepRunning = true;
        lastTime = new DateTime();

        while (keepRunning) {
            Log.i(fragment.tag, "Going Again...");
            try {

                // A new client is created on each pass of the loop.
                HttpClient http = new HttpClient();
                DateTime now = new DateTime();

                // Update the feed data
                if (fragment.generatingFeed.needsUpdate()) {
                    // updateFrom(now) is called before getUrl is read, and only for feeds whose
                    // needsUpdate returns true.
                    fragment.generatingFeed.updateFrom(now);
                    fragment.generatingFeed.setData(http.fetch(
                            fragment.generatingFeed.getUrl()
                    ));
                }

                // Update the feed data
                if (fragment.consumingFeed.needsUpdate()) {
                    fragment.consumingFeed.updateFrom(now);
                    fragment.consumingFeed.setData(http.fetch(
                            fragment.consumingFeed.getUrl()
                    ));
                }

                // Trigger an update of the UI
                publishProgress();

                // Pause until the next progress tick
                try {
                    Thread.sleep(1000L);

                } catch (InterruptedException e) {
                    keepRunning = false;
                }

            } catch (Exception e) {
                // Pause until the next progress tick
                try {
                    // After any failure, such as a failed fetch, the pass skips publishProgress
                    // but still waits a second before retrying.
                    Thread.sleep(1000L);

                } catch (InterruptedException e2) {
                    keepRunning = false;
                }
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        FeedSeries consuming = fragment.consumingFeed;
        Integer consumptionWatts = consuming.valueAt(consuming.currentTimeSlot());

        FeedSeries generating = fragment.generatingFeed;
        Integer generationWatts = generating.valueAt(generating.currentTimeSlot());

        int pvPower = 0;
        int houseImportPower = 0;

        // Example: generation 3000 W and consumption 1200 W give pvPower 1800 and import 0.
        // Generation 500 and consumption 2000 give pvPower 0 and import 1500. Equal values leave
        // both at 0.
        if (generationWatts > consumptionWatts) {
            pvPower = generationWatts - consumptionWatts;
        } else {
            houseImportPower = consumptionWatts - generationWatts;
        }

        DateTime generationTime = generating.getTime();
        DateTime consumptionTime = consuming.getTime();
        // The later of the two feed times is shown as the time of the values.
        DateTime mostModifiedTime = generationTime.isBefore(consumptionTime)
                ? consumptionTime
                : generationTime;

        fragment.feedView.setSimulatedValues(
                houseImportPower,
                pvPower,
                generationWatts,
                consumptionWatts,
                mostModifiedTime.toString("dd/MM/yyyy H:mm:ss")
        );

        // Periodically roll the graph on
        if (fragment.lastUpdate.plusSeconds(10).isBeforeNow()) {
            // Checked on each progress tick, so a point is added about every 10 seconds. Starting
            // from 60 zeros, the first roll grows each series to 61 points. Each later roll
            // removes one point and adds one, so the series stay at 61.
            fragment.lastUpdate = new DateTime();

            if (fragment.generatingSeries.size() > 60) {
                fragment.generatingSeries.removeFirst();
                fragment.consumingSeries.removeFirst();
                fragment.backgroundSeries.removeFirst();
                fragment.idleSeries.removeFirst();
            }

            fragment.generatingSeries.addPoint(null, generationWatts);
            fragment.consumingSeries.addPoint(null, consumptionWatts);

            // The background series repeats the generation values and the idle series the
            // consumption values, both drawn with the grid-coloured formatter.
            fragment.backgroundSeries.addPoint(null, generationWatts);
            fragment.idleSeries.addPoint(null, consumptionWatts);

            fragment.plot.redraw();
        }
        // once a minute
        if (lastTime.plusMinutes(1).isBeforeNow()) {
            // Logs a marker at most once a minute, timed from the task's start or from the last
            // marker.
            Log.d(fragment.tag, "+++ LiveFeed_ScreenMinutes +++");
            lastTime = new DateTime();
        }
    }
}
