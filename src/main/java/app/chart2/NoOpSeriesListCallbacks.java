/*
 * Callbacks that ignore deletions and click requests, held by SeriesListFragment until an activity
 * attaches.
 */
package app.chart2;

import android.os.Bundle;
import app.byo.Series;

class NoOpSeriesListCallbacks implements SeriesListCallbacks {
	
	@Override
	public void onSeriesDeleted(Series series) { }

	@Override
	public void handle(Class activityClass, Bundle extras) { }
	
}
