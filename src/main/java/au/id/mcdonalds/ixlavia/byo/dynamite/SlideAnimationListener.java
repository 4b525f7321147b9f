package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.util.Log;
import android.view.animation.Animation;

import events.GraphSwipeEvent;
import g7.f_2;

/**
 * Attached to the incoming slide animation. Once it ends, it posts the swipe direction and
 * requests a graph bitmap.
 */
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
		
		// 0 means a slide up. Any other value is treated as down.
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
		// true marks an upward swipe and false a downward one.
		f_2.c().h(new GraphSwipeEvent(true));
		this.gestureListener.fragment.requestGraphBitmap(false);
	}
			
			
	private void finishSlideDown() 
	{

		Log.w(this.gestureListener.fragment.tag, this.gestureListener.fragment.description + " - onAnimationEnd");
		f_2.c().h(new GraphSwipeEvent(false));
		this.gestureListener.fragment.requestGraphBitmap(false);
	}
					
}
