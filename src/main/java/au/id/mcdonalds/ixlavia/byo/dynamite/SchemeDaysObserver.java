package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class SchemeDaysObserver implements Observer<Object> {
	final Dynamite_Activity_normal activity;
	
	SchemeDaysObserver(Dynamite_Activity_normal activity) {
		this.activity = activity;
	}

	@Override
	public void onSubscribe(Disposable d) {
		Log.w("Dynamite_Act_normal", "getSchemeDaysObserver - onSubscribe");
	}

	@Override
	public void onNext(Object t) {
		// The value is the day count from getSchemeDays.
		Integer numDays = (Integer)t;
		Log.w("Dynamite_Act_normal", "getSchemeDaysObserver - onNext = "+numDays);
		NormalPagerAdapter npa = (NormalPagerAdapter)activity.pagerAdapter;
		npa.setNumItems(numDays);
		// A CURRENT_ITEM in the bundle is an absolute page (saved state, or the page a drill came
		// back to); otherwise the pager holds the default page as an offset from the day count.
		int currentItem = activity.currentBundle.containsKey("CURRENT_ITEM")
				? activity.currentBundle.getInt("CURRENT_ITEM") - numDays : activity.pager.getCurrentItem();
		npa.notifyDataSetChanged();
		// The adapter is detached and set again so the pager rebuilds its pages for the new count.
		activity.pager.setAdapter(null);
		activity.pager.setAdapter(npa);
		// Offsets the current position by the day count; for example, position 0 with 30 days
		// selects page 30.
		activity.pager.setCurrentItem(numDays + currentItem);
	}

	@Override
	public void onError(Throwable e) {
	}

	@Override
	public void onComplete() {
		Log.w("Dynamite_Act_normal", "getSchemeDaysObserver - onComplete");
	}
}
