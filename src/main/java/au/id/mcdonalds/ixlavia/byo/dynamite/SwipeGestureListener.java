/*
 * Turns vertical flings on a chart into moves to the next or previous row of the current column,
 * and turns single taps into graph requests. A fling replaces the fragment's column with one for
 * the neighbouring row, keeping the column type, and reloads it through the activity's pager
 * adapter. It then merges fresh arguments carrying the current dates, day group, drill period and
 * position, and reprocesses them. Finally it swaps the graph with a slide animation and refreshes
 * the title and data list, while SlideAnimationListener finishes the swipe after the animation.
 */
package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.byo.Column;
import au.id.mcdonalds.ixlavia.R;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	private static final float SWIPE_MAX_OFF_PATH = 250.0F;
	private static final float SWIPE_MIN_DISTANCE = 120.0F;
	private static final float SWIPE_THRESHOLD_VELOCITY = 200.0F;
	
	final ChartFragment fragment;

	SwipeGestureListener(final ChartFragment fragment){
		super();
		this.fragment = fragment;
	}

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, 
    		float velocityY) {
        try {
            float diffAbs = Math.abs(event1.getY() - event2.getY());
            float diff = event1.getY() - event2.getY();
 
            // A fling is dropped only when it moves more than 250 px both vertically and
            // horizontally. 300 down and 300 across is rejected; 300 down and 100 across goes on.
            if (diffAbs > SWIPE_MAX_OFF_PATH
                    && Math.abs(event1.getX() - event2.getX()) > SWIPE_MAX_OFF_PATH)
                return false;
 
            // draging the graph - up/down
            if (diff > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            	
            	// diff above 120 means the finger rose: a start at y 600 and an end at y 400 give
            	// 200. With more than 200 px/s of vertical speed, this moves to the next row.
            	Log.w(this.fragment.tag, this.fragment.description + " - Fling bottom to top");
        		this.fragment.mParams = new Column(this.fragment.mParams.row.getNextRow(), this.fragment.mParams.getColumnType());
        		this.fragment.activity.getPagerAdapter().loadItem(this.fragment.mParams.getId());
        		Bundle args2 = ChartFragment.createArguments(this.fragment.mParams, 
        				this.fragment.getDateFrom(), this.fragment.getDateTo(), 
        				null, null, this.fragment.getDayGroup(), this.fragment.getDrillPeriod(), this.fragment.pageViewPosition);
        		// Arguments are merged rather than replaced; a fragment without arguments skips
        		// the merge.
        		if (this.fragment.getArguments() != null)
        			this.fragment.getArguments().putAll(args2);
        		this.fragment.processArguments();

        		// Create animations
        		Animation anim1 = AnimationUtils.loadAnimation(this.fragment.applicationContext, R.anim.slide_up_out);
        		Animation anim2 = AnimationUtils.loadAnimation(this.fragment.applicationContext, R.anim.slide_up_in); 
        		// The listener sits on the incoming animation, so the event and bitmap request
        		// wait until that animation ends.
        		anim2.setAnimationListener(new SlideAnimationListener(this, 0));
        		this.fragment.updateGraph(anim2, anim1, false);
        		this.fragment.updateTitle();
        		this.fragment.updateDataList();
            }
 
            if (event2.getY() - event1.getY() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            	
            	Log.w(this.fragment.tag, this.fragment.description + " - Fling top to bottom");
        		this.fragment.mParams = new Column(this.fragment.mParams.row.getPreviousRow(), this.fragment.mParams.getColumnType());
        		this.fragment.activity.getPagerAdapter().loadItem(this.fragment.mParams.getId());
        		Bundle args1 = ChartFragment.createArguments(this.fragment.mParams, 
        				this.fragment.getDateFrom(), this.fragment.getDateTo(), 
        				null, null, this.fragment.getDayGroup(), this.fragment.getDrillPeriod(), this.fragment.pageViewPosition);
        		if (this.fragment.getArguments() != null)
        			this.fragment.getArguments().putAll(args1);
         		this.fragment.processArguments();
         		            		
        		// Create animations
        		Animation anim1 = AnimationUtils.loadAnimation(this.fragment.applicationContext, R.anim.slide_down_out);
        		Animation anim2 = AnimationUtils.loadAnimation(this.fragment.applicationContext, R.anim.slide_down_in); 
        		anim2.setAnimationListener(new SlideAnimationListener(this, 1));
        		this.fragment.updateGraph(anim2, anim1, false);
        		this.fragment.updateTitle();
        		this.fragment.updateDataList();
            }
 
        } catch (Exception e) {
        }
        // SimpleOnGestureListener.onFling returns false, so even a handled fling reports as not
        // consumed. An exception while switching rows is dropped and also ends here.
        return super.onFling(event1, event2, velocityX, velocityY);
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {
        // Only a confirmed single tap, never the first tap of a double tap, requests the bitmap
        // with true.
        this.fragment.requestGraphBitmap(true);
        return true;
    }

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		return true;
	}


	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning true from onDown lets the detector keep following the gesture, so flings and
		// taps get reported.
		return true;
	}
}
