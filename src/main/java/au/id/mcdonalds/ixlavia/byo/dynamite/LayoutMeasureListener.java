package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;

import graph.job.GraphJob;
import j7.c_2;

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
        this.fragment.graphWidth = this.fragment.graphSwitcher.getMeasuredWidth();
        this.fragment.graphHeight = this.fragment.graphSwitcher.getMeasuredHeight();
       
        // Queue the graph job with the measured size
        Bundle args = ChartFragment.createArguments(
        		this.fragment.pageParams, this.fragment.getDateFrom(), this.fragment.getDateTo(), 
        		this.fragment.graphWidth, this.fragment.graphHeight, this.fragment.getDaygroupType(), 
        		this.fragment.getDrillPeriodType(), this.fragment.pageViewPosition);
        this.fragment.taskQueue.add(new GraphJob(args, new c_2().r()));
	}
}
