/*
 * Notified by SeriesEditFragment after it has saved changed series fields on pause.
 */
package app.chart2;

import app.byo.Series;

public interface SeriesEditCallbacks {
	void onSeriesSaved (Series series);
}
