/*
 * Implemented by the activity that hosts SeriesListFragment, so it hears of deleted series and of
 * clicked rows.
 */
package app.chart2;

import android.os.Bundle;
import app.byo.Series;

public interface SeriesListCallbacks {

	void onSeriesDeleted(Series series);

	void handle(Class activityClass, Bundle extras);

}
