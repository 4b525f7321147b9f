package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.util.Log;

import disposable.Subscription;
import reactive.StreamObserver;

class SchemeDaysObserver implements StreamObserver {
	final Dynamite_Activity_normal activity;
	
	SchemeDaysObserver(Dynamite_Activity_normal activity) {
		this.activity = activity;
	}

	@Override
	public void onSubscribe(Subscription d) {
		Log.w("Dynamite_Act_normal", "getSchemeDaysObserver - onSubscribe");
	}

	@Override
	public void onNext(Object t) {
		// The value is the day count from getSchemeDays.
		Integer numDays = (Integer)t;
		Log.w("Dynamite_Act_normal", "getSchemeDaysObserver - onNext = "+numDays);
		NormalPagerAdapter npa = (NormalPagerAdapter)activity.pagerAdapter;
		npa.setNumItems(numDays);
		int currentItem = activity.pager.getCurrentItem();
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
