package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;

import graph.job.GraphJob;
import org.joda.time.DateTime;

/**
 * Waits for the first layout so the graph job gets real pixel sizes. Other paths pass null for
 * width and height.
 */
class LayoutMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ChartFragment fragment;
	
	LayoutMeasureListener(final ChartFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onGlobalLayout()
	{
		Log.w(this.fragment.tag, this.fragment.description + " - onGlobalLayout");
       
        // Lay this out once to get the pixel sizes for the layout - to calculate graph dimensions in the queue
        this.fragment.graphSwitcher.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // The sizes are kept on the fragment as well as passed in the job arguments.
        this.fragment.requestedGraphWidth = this.fragment.graphSwitcher.getMeasuredWidth();
        this.fragment.requestedGraphHeight = this.fragment.graphSwitcher.getMeasuredHeight();
       
        // Queue the graph job with the measured size
        Bundle args = ChartFragment.createArguments(
        		this.fragment.mParams, this.fragment.getDateFrom(), this.fragment.getDateTo(), 
        		this.fragment.requestedGraphWidth, this.fragment.requestedGraphHeight, this.fragment.getDayGroup(), 
        		this.fragment.getDrillPeriod(), this.fragment.pageViewPosition);
        this.fragment.taskQueue.addJobInBackground(new GraphJob(args, new DateTime().getMillisOfDay()));
	}
}
