/*
 * Finishes a vertical swipe once the incoming slide animation ends. It posts a GraphSwipeEvent on
 * the default EventBus, then asks the swiped fragment for a graph bitmap with false.
 * SwipeGestureListener creates one per fling, passing 0 for an upward fling and 1 for a downward
 * one.
 */
package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.util.Log;
import android.view.animation.Animation;

import graph.GraphSwipeEvent;
import org.greenrobot.eventbus.EventBus;

class SlideAnimationListener implements Animation.AnimationListener {
	
	final SwipeGestureListener gestureListener;
	public final int slideDirection;
	
	public SlideAnimationListener(final SwipeGestureListener gestureListener, int direction) {
		this.slideDirection = direction;
		
		if (direction == 1)
			this.gestureListener = gestureListener;
		else
			this.gestureListener = gestureListener;
	}

	@Override
	public void onAnimationStart(Animation arg0) { }
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		
		// Only 0 counts as up; any other direction value takes the downward path.
		switch (this.slideDirection) {
			case 0:
				finishSlideUp();
				break;
				
			default:
				finishSlideDown();
				break;
		}
		
	}
	
	@Override
	public void onAnimationRepeat(Animation arg0) { }
	
	private void finishSlideUp() 
	{

		Log.w(this.gestureListener.fragment.tag, this.gestureListener.fragment.description + " - onAnimationEnd");
		// An upward swipe moved to the next row, away from the first: false. A downward one is true.
		EventBus.getDefault().post(new GraphSwipeEvent(false));
		this.gestureListener.fragment.requestGraphBitmap(false);
	}
			
			
	private void finishSlideDown() 
	{

		Log.w(this.gestureListener.fragment.tag, this.gestureListener.fragment.description + " - onAnimationEnd");
		EventBus.getDefault().post(new GraphSwipeEvent(true));
		this.gestureListener.fragment.requestGraphBitmap(false);
	}
					
}
