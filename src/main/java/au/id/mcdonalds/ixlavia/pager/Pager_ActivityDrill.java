/*
 * Shows a pager drilled into one period of a system. It is set up entirely from the argument keys
 * SYSTEMID, TYPE, MODE, DRILLPERIOD, DATEFROM and DATETO, with enum values stored by name and
 * dates stored as millisecond longs. Back pops the previous screen's bundle from the shared
 * screenHistory and relaunches either the normal or the drill pager with it.
 */
package au.id.mcdonalds.ixlavia.pager;

import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

import org.a.a.b_2;

import au.id.mcdonalds.ixlavia.data.types.DataMode;
import au.id.mcdonalds.ixlavia.data.types.PeriodType;

public class Pager_ActivityDrill extends Pager_ActivityBase {
	private PagerState drillPager;

	@Override
	protected final void setupPager() {
		// Drill in to a date
		drillPager = new PagerState(getPagerHost());
		pager = drillPager;
		// Set-up the start values
		drillPager.setSystemId(arguments.getString("SYSTEMID"));
		drillPager.periodType = PeriodType.valueOf(arguments.getString("TYPE"));
		drillPager.dataMode = DataMode.valueOf(arguments.getString("MODE"));
		drillPager.setDrillPeriod(PeriodType.valueOf(arguments.getString("DRILLPERIOD")));
		drillPager.setDateFrom(new Date(arguments.getLong("DATEFROM")));
		drillPager.setDateTo(new Date(arguments.getLong("DATETO")));
		// Start the pager
		drillPager.start();
		super.onStart();
	}

	@Override
	protected final int getStartPosition() {
		int startPosition;
		if (arguments.containsKey("CURRENT_ITEM")) {
			startPosition = arguments.getInt("CURRENT_ITEM");
		} else {
			// Without a saved CURRENT_ITEM, the pager opens at the position drillPager reports for
			// the DATETO value.
			startPosition = drillPager.getPosition(new b_2(arguments.getLong("DATETO")));
		}
		return (startPosition);
	}

	@Override
	public void onBackPressed() {
		Bundle bPrevious = (Bundle) appContext.screenHistory.pop();
		// Each bundle on screenHistory must hold DRILLPERIOD; NONE means the earlier screen was
		// the normal pager.
		PeriodType drillPeriod = PeriodType.valueOf(bPrevious.getString("DRILLPERIOD"));
		// The Intent to launch
		Intent intent;
		if (PeriodType.NONE.equals(drillPeriod)) {
			intent = new Intent(appContext, Pager_ActivityNormal.class);
		} else {
			intent = new Intent(appContext, Pager_ActivityDrill.class);
		}
		intent.putExtras(bPrevious);
		startActivity(intent);
		// This screen is finished so that back navigation follows screenHistory rather than the
		// activity stack.
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
