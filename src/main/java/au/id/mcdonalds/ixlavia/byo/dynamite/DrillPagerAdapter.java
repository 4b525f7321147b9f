/*
 * Pages through the loaded column's data one day, week, month or year at a time, from the scheme's
 * earliest date to its latest. computeDateRanges snaps those two dates to period boundaries,
 * giving baseStart/baseEnd and endStart/endEnd. getCount counts whole periods from baseStart to
 * endStart, plus one. getItem adds the page position to baseStart to get each page's window and
 * packs it, with query, summary and period, into ChartFragment arguments. countPeriods maps a date
 * back to a page index with the same arithmetic, and the column itself comes from loadItem in the
 * base class.
 */
package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Page count and page dates come from baseStart and endStart, so setPeriod, loadItem and
 * computeDateRanges must all run before the pager calls getCount() or getItem().
 */
class DrillPagerAdapter extends DataPagerAdapter
{
	
	/** Which params the graphs use to generate their data */
	private SummaryPeriod summary;
	/**
	 * period picks the unit for page count, page width and date snapping. getCount, getItem and
	 * countPeriods all switch on it, so a null period throws NullPointerException there.
	 */
	private ChartInterval period;
	private DateTime baseStart, baseEnd;
	private DateTime endStart, endEnd;
	
    public DrillPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public int getCount() 
    {
    	// With WEEK both starts are Sundays, so weeksBetween is exact: starts three weeks apart
    	// give 3 + 1 = 4 pages. Unlisted periods such as NONE give 0 pages.
    	int pages = 0;
    	
    	switch (this.period)
        {
			case INTRADAY:
				Days oDay = Days.daysBetween(baseStart, endStart);
				pages = oDay.getDays() + 1;
				break;
				
			case WEEK:
				Weeks oWeek = Weeks.weeksBetween(baseStart, endStart);
				pages = oWeek.getWeeks() + 1;
				break;
				
			case MONTH:
				Months oMonth = Months.monthsBetween(baseStart, endStart);
				pages = oMonth.getMonths() + 1;
				break;
				
			case YEAR:
				Years oYear = Years.yearsBetween(baseStart, endStart);
				pages = oYear.getYears() + 1;
				break;
        }
		
        return pages;
    }
    
    // Returns the fragment for the every page
    @Override
    public Fragment getItem(int position) {
    	
    	Log.w("Pager_Adapter_Drill", "getItem -> " + position);
        ChartFragment f = new ChartFragment();
        DateTime pageStart = null, pageEnd = null;
        
        switch (this.period)
        {
    		case INTRADAY:
    			
    			// An intraday page covers one day, with start and end the same instant, keeping
    			// baseStart's time of day.
    			pageStart = baseStart.plusDays(position);
    			pageEnd = pageStart;
    			f.setArguments(ChartFragment.createArguments(this.query, pageStart, pageEnd,
    					null, null, this.summary, this.period, position));
    			break;
    			
    		case WEEK:
    			
    			// A week page is seven days from its start, Sunday to Saturday once
    			// computeDateRanges has snapped baseStart.
    			pageStart = baseStart.plusWeeks(position);
    			pageEnd = pageStart.plusDays(6);
    			f.setArguments(ChartFragment.createArguments(this.query, pageStart, pageEnd,
    					null, null, this.summary, this.period, position));
    			break;
    			
    		case MONTH:
    			
    			pageStart = baseStart.plusMonths(position);
    			pageEnd = pageStart.dayOfMonth().withMaximumValue();
    			
    			// Week summaries widen the month to whole Sunday to Saturday weeks. A month
    			// starting on a Wednesday (day 3) starts 3 days earlier. One ending on a Tuesday
    			// (day 2) moves back 2 days to Sunday, then 6 forward to Saturday. A null summary
    			// throws here, so setSummary must come before getItem.
    			if (summary.equals(SummaryPeriod.WEEK)) {
    				pageStart = pageStart.minusDays(pageStart.getDayOfWeek() % 7);
    				pageEnd = pageEnd.minusDays(pageEnd.getDayOfWeek() % 7).plusDays(6);
    			}
    			f.setArguments(ChartFragment.createArguments(this.query, pageStart, pageEnd,
    					null, null, this.summary, this.period, position));
    			break;
    			
    		case YEAR:
    			
    			pageStart = baseStart.plusYears(position);
    			pageEnd = pageStart.dayOfYear().withMaximumValue();
    			
    			// Same widening as the month case, applied to the first and last day of the year.
    			if (summary.equals(SummaryPeriod.WEEK)) {
    				pageStart = pageStart.minusDays(pageStart.getDayOfWeek() % 7);
    				pageEnd = pageEnd.minusDays(pageEnd.getDayOfWeek() % 7).plusDays(6);
    			}
    			f.setArguments(ChartFragment.createArguments(this.query, pageStart, pageEnd,
    					null, null, this.summary, this.period, position));
    			break;
    			
    		// Unlisted periods leave the fragment without arguments and pageEnd null, which the
    		// log below prints as "null".
    		default:
    			break;
        }
        
        Log.d("Pager_Adapter_Drill", "getItem -> " + summary + " ending - " + (pageEnd != null ? pageEnd.toDate() : "null"));
        f.setPageViewPosition(position);
        return f;
    }
    
    public void computeDateRanges() {
    	
    	// Without a column, no dates are computed and the previous ranges stay as they were.
    	if (this.query == null)
    		return;
    	
    	/** These define the period to compare. But they depend on summary and period */
    	baseStart = baseEnd = new DateTime(this.query.row.scheme.getEarliestDate());
		endStart = endEnd = new DateTime(this.query.row.scheme.getLatestDate());
		
		DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
		
		Log.d("Pager_Adapter_Drill", "baseDates     for " + summary + " = " + fmt.print(baseStart) + " ... " + fmt.print(baseEnd));
    	Log.d("Pager_Adapter_Drill", "endDateStart  for " + summary + " = " + fmt.print(endStart) + " ... " + fmt.print(endEnd));

		// INTRADAY and unlisted periods keep the raw dates as both start and end.
		switch (this.period) {
			case WEEK:
				// getDayOfWeek runs from Monday 1 to Sunday 7, so % 7 is the number of days back
				// to the previous Sunday. A Wednesday (3) moves back 3 days; a Sunday (7 % 7 = 0)
				// stays.
				baseStart = baseStart.minusDays(baseStart.getDayOfWeek() % 7);
				baseEnd = baseStart.plusDays(6);
				endStart = endStart.minusDays(endStart.getDayOfWeek() % 7);
				endEnd = endStart.plusDays(6);
				break;
					
			case MONTH:
				// Starts snap to the first of their month and ends to the last day, keeping the
				// time of day. This makes monthsBetween in getCount count whole months.
				baseStart = baseStart.dayOfMonth().withMinimumValue();
				baseEnd = baseEnd.dayOfMonth().withMaximumValue();
				endStart = endStart.dayOfMonth().withMinimumValue();
				endEnd = endEnd.dayOfMonth().withMaximumValue();
				break;
					
			case YEAR:
				baseStart = baseStart.dayOfYear().withMinimumValue();
				baseEnd = baseEnd.dayOfYear().withMaximumValue();
				endStart = endStart.dayOfYear().withMinimumValue();
				endEnd = endEnd.dayOfYear().withMaximumValue();
				break;
			default:
				break;
		}
		
		Log.d("Pager_Adapter_Drill", "baseDates     for " + summary + " = " + fmt.print(baseStart) + " ... " + fmt.print(baseEnd));
		Log.d("Pager_Adapter_Drill", "endDateStart  for " + summary + " = " + fmt.print(endStart) + " ... " + fmt.print(endEnd));
    }
    
    /**
     * Like getCount() but measured to endDate and without the +1. With endDate equal to endStart the
     * result is getCount() - 1, the last page index. Unlisted periods give 0.
     */
    public int countPeriods(DateTime endDate) {

    	int pages = 0;
    	
    	switch (this.period)
        {
			case INTRADAY:
				Days oDay = Days.daysBetween(baseStart, endDate);
				pages = oDay.getDays();
				break;
				
			case WEEK:
				Weeks oWeek = Weeks.weeksBetween(baseStart, endDate);
				pages = oWeek.getWeeks();
				break;
				
			case MONTH:
				Months oMonth = Months.monthsBetween(baseStart, endDate);
				pages = oMonth.getMonths();
				break;
				
			case YEAR:
				Years oYear = Years.yearsBetween(baseStart, endDate);
				pages = oYear.getYears();
				break;
        }
		
        return pages;
    }
    
    /**
     * The summary is passed to every page, but here it only reshapes the MONTH and YEAR page
     * windows.
     */
    public void setSummary(SummaryPeriod type) {
    	this.summary = type;
    }
    
    public void setPeriod(ChartInterval period) {
    	this.period = period;
    }
    
}
