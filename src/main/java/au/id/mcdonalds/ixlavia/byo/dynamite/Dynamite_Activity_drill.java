/*
 * A drill-down pager for one column that takes its period and summary types from the page bundle.
 * setupPagerAdapter works out the date ranges and counts the periods up to arg_date_to_milis,
 * which gives the default page; onStart calls getDefaultPage only after it has attached the
 * adapter. Going back pops a bundle from the application's stack and reopens it in the normal or
 * drill view. Adding to the dashboard is disabled here.
 */
package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import org.joda.time.DateTime;

import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.SummaryPeriod;

public class Dynamite_Activity_drill extends Dynamite_Activity_base {

	/**
	 * Set only by setupPagerAdapter, so it holds a page number only after the adapter has been
	 * created.
	 */
	private int defaultPage;

	@Override
	protected int getDefaultPage() {
		if (currentBundle.containsKey("CURRENT_ITEM"))
			return currentBundle.getInt("CURRENT_ITEM");
		else
			return defaultPage;
	}

	@Override
	protected void setupPagerAdapter() {
		pagerAdapter = new DrillPagerAdapter(getSupportFragmentManager());
		DrillPagerAdapter dpa = (DrillPagerAdapter) pagerAdapter;
		dpa.loadItem(getColumn().getId());
		// The ordinals stored in the bundle are turned back into the interval and summary enums.
		dpa.setPeriod(ChartInterval.fromOrdinal(currentBundle.getInt("arg_drillperiod_type")));
		dpa.setSummary(SummaryPeriod.fromOrdinal(
				currentBundle.getInt("arg_daygroup_type")));
		dpa.computeDateRanges();
		DateTime to = new DateTime().withMillis(currentBundle.getLong("arg_date_to_milis"));
		// The page showing arg_date_to_milis is found by counting the periods up to that time.
		defaultPage = dpa.countPeriods(to);
		dpa.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {

		Log.w("Dynamite_Activity_drill", "onBackPressed");

		// Pops the bundle of the previous page from the application's stack.
		Bundle bundle = pvApplication.bundleStack.pop();
		Intent intent;
	    try {
	    	ChartInterval period = ChartInterval.fromOrdinal(bundle.getInt("arg_drillperiod_type"));
			// An interval of NONE means the previous page was a normal page. If reading the
			// interval fails, the normal view is opened.
			if (ChartInterval.NONE.equals(period)) {
				intent = new Intent(pvApplication, Dynamite_Activity_normal.class);
			} else {
				intent = new Intent(pvApplication, Dynamite_Activity_drill.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			intent = new Intent(pvApplication, Dynamite_Activity_normal.class);
		}

		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w("Dynamite_Activity_drill", "onCreate");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The superclass result is ignored, so this menu is always shown.
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.dynamiteAddToDashboard);
		if (item != null)
			item.setEnabled(false);
		return true;
	}

}
