/*
 * Renders a column graph off the UI thread for ColumnPreviewFragment. onPreExecute shows the
 * progress bar, doInBackground builds a GraphBitmap of the fragment's column at graphWidth by
 * graphHeight, and onPostExecute places its bitmap in the image view. After a cancel, onCancelled
 * runs instead and hides the bar. The graph window ends now and is summarised by week.
 */
package app.chart2;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import app.graph.GraphBitmap;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import org.joda.time.DateTime;

class UpdateGraphTask extends AsyncTask<Void, Integer, GraphBitmap> {
	final ColumnPreviewFragment fragment;
	

	UpdateGraphTask(ColumnPreviewFragment fragment, LayoutMeasureListener layoutMeasureListener) {
		this.fragment = fragment;
	}


	@Override
	protected void onPreExecute() {
		Log.w("ColumnPreview_Fragment", "UpdateGraphTask onPreExecute");
		fragment.progressBar.setVisibility(View.VISIBLE);
    }
	

	@Override
	protected GraphBitmap doInBackground(Void... params) {
		Log.w("ColumnPreview_Fragment", "UpdateGraphTask doInBackground");
		GraphBitmap graphBitmap = null;
		// Cancellation is checked once, before building starts; a task cancelled by then returns
		// null.
		if (!isCancelled()) {
			DateTime endDate = new DateTime();
			DateTime startDate = new DateTime();
			
			// The start of the graph depends on the kind of column
			switch (fragment.column.getColumnType().ordinal()) {
			case 1:
				startDate = startDate.minusDays(60);
				break;
				
			case 2:
				startDate = startDate.minusWeeks(13);
				break;
			
			default:
				break;
			}
			graphBitmap = new GraphBitmap(fragment.column.getId(), 
					fragment.graphWidth, fragment.graphHeight, 
					startDate, endDate,
					SummaryPeriod.WEEK, false);
		}
		return graphBitmap;
	}
	

	@Override
	protected void onCancelled() {
		Log.w("ColumnPreview_Fragment", "UpdateGraphTask onCancelled");
		fragment.progressBar.setVisibility(View.INVISIBLE);
	}

	
	@Override
    protected void onPostExecute(GraphBitmap bitmapDetails) {
		Log.w("ColumnPreview_Fragment", "UpdateGraphTask onPostExecute");
		// A null result or a null bitmap leaves the previous image in place; the progress bar is
		// hidden in every case.
		if (bitmapDetails != null) {
			Bitmap bitmap = bitmapDetails.getBitmap();
			if (bitmap != null) {
				fragment.graphView.setImageBitmap(bitmap);
			}
		}
		fragment.progressBar.setVisibility(View.INVISIBLE);
	}
	

}
