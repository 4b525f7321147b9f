/*
 * Callback that ignores saved series, held by SeriesEditFragment until an activity attaches.
 */
package app.chart2;

import app.byo.Series;

class NoOpSeriesEditCallbacks implements SeriesEditCallbacks {
	@Override
	public void onSeriesSaved(Series series) { }
}
