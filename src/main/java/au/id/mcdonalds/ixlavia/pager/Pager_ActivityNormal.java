/*
 * Shows the top-level pager for one system. The pager is sized by the number of recorded days
 * between the system's first and last dates and by the prefDays_Days preference. Opening it clears
 * screenHistory, so drill screens reached from here go back no further than this screen.
 */
package au.id.mcdonalds.ixlavia.pager;

import android.content.ContentValues;
import android.os.Bundle;

import au.id.mcdonalds.ixlavia.data.types.DataMode;
import au.id.mcdonalds.ixlavia.data.types.PeriodType;

public class Pager_ActivityNormal extends Pager_ActivityBase {
	private NormalPager normalPager;
	private int days;

	@Override
	protected final void setupPager() {
		normalPager = new NormalPager(getPagerHost());
		pager = normalPager;
		final ContentValues cvValues = system.getDayCountValues(system.getFirstDate(), system.getLastDate());
		// With no day-count values the pager gets zero days; otherwise DAYS sets both the page
		// count and the default start position.
		if (cvValues == null) {
			days = 0;
		} else {
			days = cvValues.getAsInteger("DAYS");
		}
		normalPager.setDayCount(days);
		int currentDaysShown = 60;
		// A non-numeric preference keeps the 60-day default.
		try {
			currentDaysShown = Integer.valueOf(preferences.getString("prefDays_Days", "60"));
		} catch (NumberFormatException e) {
			// Ignore, no valid setting
		}
		normalPager.setSystemId(system.getSystemId());
		normalPager.periodType = PeriodType.valueOf(arguments.getString("TYPE"));
		normalPager.dataMode = DataMode.valueOf(arguments.getString("MODE"));
		normalPager.setDaysShown(currentDaysShown);
		normalPager.setupDetails();
		normalPager.skipToCurrentScreen();
		normalPager.hideFirstDrillButton();
		// Start the pager
		pager.start();
	}

	@Override
	protected final int getStartPosition() {
		final int startPosition;
		if (arguments.containsKey("CURRENT_ITEM")) {
			startPosition = arguments.getInt("CURRENT_ITEM");
		} else {
			// With 120 recorded days and no CURRENT_ITEM, the pager opens at position 120.
			startPosition = days;
		}
		return (startPosition);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clear the previous screens
		appContext.screenHistory.clear();
	}
}
