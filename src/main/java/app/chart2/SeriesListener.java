/*
 * Receives the selector's updated argument bundle after each toggle click.
 */
package app.chart2;

import android.os.Bundle;

public interface SeriesListener {

    void onSeriesArgs(Bundle arguments);
}
