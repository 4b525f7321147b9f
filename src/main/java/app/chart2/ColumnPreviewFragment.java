/*
 * Shows a graph preview of one column. The column is loaded by the id in the fragment arguments,
 * and a layout listener is attached to the image view. An UpdateGraphTask draws a bitmap of
 * graphWidth by graphHeight into graphView while progressBar is visible. Pausing cancels any task
 * still held in graphTask.
 */
package app.chart2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import app.byo.Column;
import app.ui.BaseFragment;
import au.id.mcdonalds.ixlavia.R;

public class ColumnPreviewFragment extends BaseFragment {
	Column column;
	
	ImageView graphView;
	ProgressBar progressBar;
	
	/**
	 * Read by UpdateGraphTask as the size of the bitmap it builds.
	 */
	int graphWidth, graphHeight;

	UpdateGraphTask graphTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		// Checked at creation so a missing id fails at once; onCreateView reads it with getLong,
		// which would otherwise quietly yield 0.
		if (!arguments.containsKey("arg_column_id")) { throw new IllegalStateException("ARG_COLUMN_ID is missing"); }
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View fragmentView = inflater.inflate(R.layout.fragment_column_preview, container, false);

		graphView = (ImageView) fragmentView.findViewById(R.id.imageView1);
		progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar1);

		// Load column whose ID is specified by the fragment's arguments
		
		column = applicationContext.getColumnRepository().getOrCreate(getArguments().getLong("arg_column_id"));

		// The listener is given this fragment and is registered before the first layout pass.
		graphView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutMeasureListener(this));
		
		return fragmentView;
	}
	

	
	@Override
	public void onPause() {
		super.onPause();
		
		// Copied into a local so the null check and the cancel act on the same task. cancel(true)
		// also interrupts the worker thread, and AsyncTask then calls onCancelled instead of
		// onPostExecute.
		AsyncTask task = graphTask;
		if (task != null) {
			task.cancel(true);
		}
	}

	
}
