/*
 * Supplies the main pager's pages, each a ChartFragment over a new Column built from the row in
 * source, so loadItem must have run first. There are numItems + 1 intraday pages, one per day,
 * followed by daily, weekly, monthly and yearly summary pages. With numItems 7, getCount is 12:
 * position 0 is seven days ago, 7 is today, and 8 to 11 are the summaries. Every page gets period
 * NONE, so none carries a drill period.
 */
package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.byo.Column;
import app.byo.ColumnType;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import org.joda.time.DateTime;

class NormalPagerAdapter extends DataPagerAdapter
{

	/** Calculated properties to help navigation */
	private int numItems;
	
	public NormalPagerAdapter(FragmentManager fm) {
        super(fm);
    }

	@Override
	public int getCount() {
		return numItems + 5;
	}
	
	@Override
    public Fragment getItem(int position) {
		
		SummaryPeriod summary = SummaryPeriod.NONE;
		ColumnType displayType = ColumnType.DAYGROUP;
		ChartInterval period = ChartInterval.NONE;
		// columnType is the offset from today's page. Positions below numItems give negative
		// values, which become days in the past below.
		int columnType = (position - numItems);
		
		Log.w("Pager_Adapter_Normal", "getItem -> " + position + ", NumItems -> " + numItems + ", Column = " + columnType);
        ChartFragment f = new ChartFragment();
        DateTime pageStart, pageEnd;

        // Pages up to numItems show single days ending today; the four pages after them
        // show daily, weekly, monthly and yearly summaries
        if (columnType <= 0)
        {
        	pageStart = new DateTime().plusDays(position - numItems);
    		pageEnd = pageStart;
        	f.setArguments(ChartFragment.createArguments(new Column(this.source, ColumnType.INTRADAY),
        			pageStart, pageEnd, null, null, summary, period, position));
        }
		
		if (columnType == 1)
		{
	        // The daily page spans the prefDays_Days preference, 60 when unset. A value of 60
	        // gives today plus the 59 days before it.
	        int days = ApplicationContext.getInstance().getIntPref("prefDays_Days", 60);

			pageStart = new DateTime().minusDays(days - 1); // Need to subtract 1 to get days ago not days + today ago
    		pageEnd = new DateTime();
			f.setArguments(ChartFragment.createArguments(new Column(this.source, ColumnType.DAILY),
					pageStart, pageEnd, null, null, summary, period, position));
		}
		
		if (columnType == 2)
		{
			pageStart = new DateTime().minusDays(84); // 3 Months * 4 Weeks
    		pageEnd = new DateTime();
			f.setArguments(ChartFragment.createArguments(new Column(this.source, displayType), 
					pageStart, pageEnd, null, null, SummaryPeriod.WEEK, period, position));
		}
		
		if (columnType == 3)
		{
	        // The monthly and yearly pages, like the weekly one, use DAYGROUP columns and differ
	        // only in history length and summary argument.
	        pageStart = new DateTime().minusMonths(12);
    		pageEnd = new DateTime();
			f.setArguments(ChartFragment.createArguments(new Column(this.source, displayType), 
					pageStart, pageEnd, null, null, SummaryPeriod.MONTH, period, position));
		}
		
		// Positions past the yearly page get no arguments, because getCount() stops the count here.
		if (columnType == 4)
		{
			pageStart = new DateTime().minusYears(12);
	        pageEnd = new DateTime();
			f.setArguments(ChartFragment.createArguments(new Column(this.source, displayType), 
					pageStart, pageEnd, null, null, SummaryPeriod.YEAR, period, position));
		}

    	f.setPageViewPosition(position);
        return f;
    }
	
	public void setNumItems(int items) {
		this.numItems = items;
	}
}
