/*
 * Ignores argument updates; the selector's listener before attach and after detach.
 */
package app.chart2;

import android.os.Bundle;

class NoOpSeriesListener implements SeriesListener {

    @Override
    public void onSeriesArgs(Bundle arguments) {

    }
}
