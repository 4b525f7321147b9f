package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import j7.c_2;
import j7.f0_2;
import j7.g0_2;
import j7.k_2;
import j7.v_2;
import o7.d_2;

/**
 * Page count and page dates come from baseStart and endStart, so setPeriod, loadItem and
 * computeDateRanges must all run before the pager calls c() or n().
 */
class DrillPagerAdapter extends DataPagerAdapter
{
	
	/** Which params the graphs use to generate their data */
	private SummaryPeriod summary;
	private ChartInterval period;
	private c_2 baseStart, baseEnd;
	private c_2 endStart, endEnd;
	
    public DrillPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public int c() 
    {
    	int pages = 0;
    	
    	// A null period throws here. NONE or any unlisted value yields zero pages.
    	switch (this.period)
        {
			case DAY:
				k_2 oDay = k_2.o(baseStart, endStart);
				// The +1 counts both end periods, so a difference of 2 gives 3 pages.
				pages = oDay.q() + 1;
				break;
				
			case WEEK:
				f0_2 oWeek = f0_2.o(baseStart, endStart);
				pages = oWeek.n() + 1;
				break;
				
			case MONTH:
				v_2 oMonth = v_2.o(baseStart, endStart);
				pages = oMonth.n() + 1;
				break;
				
			case YEAR:
				g0_2 oYear = g0_2.o(baseStart, endStart);
				pages = oYear.n() + 1;
				break;
        }
		
        return pages;
    }
    
    // Returns the fragment for the every page
    @Override
    public Fragment n(int position) {
    	
    	Log.w("Pager_Adapter_Drill", "getItem -> " + position);
        ChartFragment f = new ChartFragment();
        c_2 pageStart = null, pageEnd = null;
        
        switch (this.period)
        {
    		case DAY:
    			
    			pageStart = baseStart.K(position);
    			pageEnd = pageStart;
    			f.applyArguments(ChartFragment.createArguments(this.query, pageStart, pageEnd,
    					null, null, this.summary, this.period, position));
    			break;
    			
    		case WEEK:
    			
    			pageStart = baseStart.Q(position);
    			pageEnd = pageStart.K(6);
    			f.applyArguments(ChartFragment.createArguments(this.query, pageStart, pageEnd,
    					null, null, this.summary, this.period, position));
    			break;
    			
    		case MONTH:
    			
    			pageStart = baseStart.O(position);
    			pageEnd = pageStart.z().j();
    			
    			// MONTH and YEAR apply the same adjustment for weekly summaries, so keep the two
    			// blocks in step.
    			if (summary.equals(SummaryPeriod.WEEK)) {
    				pageStart = pageStart.U(6).D(6);
    				pageEnd = pageEnd.U(6);
    			}
    			f.applyArguments(ChartFragment.createArguments(this.query, pageStart, pageEnd,
    					null, null, this.summary, this.period, position));
    			break;
    			
    		case YEAR:
    			
    			pageStart = au.id.mcdonalds.ixlavia.R(position);
    			pageEnd = pageStart.B().j();
    			
    			if (summary.equals(SummaryPeriod.WEEK)) {
    				pageStart = pageStart.U(6).D(6);
    				pageEnd = pageEnd.U(6);
    			}
    			f.applyArguments(ChartFragment.createArguments(this.query, pageStart, pageEnd,
    					null, null, this.summary, this.period, position));
    			break;
    			
    		// Other periods leave the fragment without arguments. The log below allows for a null
    		// pageEnd.
    		default:
    			break;
        }
        
        Log.d("Pager_Adapter_Drill", "getItem -> " + summary + " ending - " + (pageEnd != null ? pageEnd.n() : "null"));
        f.setPageViewPosition(position);
        return f;
    }
    
    public void computeDateRanges() {
    	
    	// Without a loaded column, the previous ranges are kept.
    	if (this.query == null)
    		return;
    	
    	/** These define the period to compare. But they depend on summary and period */
    	baseStart = baseEnd = new c_2(this.query.base.scheme.getRegenerationTime());
		endStart = endEnd = new c_2(this.query.base.scheme.load());
		
		d_2 fmt = o7.c_2.b("yyyy-MM-dd");
		
		Log.d("Pager_Adapter_Drill", "baseDates     for " + summary + " = " + fmt.g(baseStart) + " ... " + fmt.g(baseEnd));
    	Log.d("Pager_Adapter_Drill", "endDateStart  for " + summary + " = " + fmt.g(endStart) + " ... " + fmt.g(endEnd));

		// DAY and unlisted periods keep the raw dates as both start and end.
		switch (this.period) {
			case WEEK:
				baseStart = baseStart.U(1).D(1);
				baseEnd = baseEnd.U(6);
				endStart = endStart.U(1).D(1);
				endEnd = endEnd.U(6);
				break;
					
			case MONTH:
				baseStart = baseStart.z().k();
				baseEnd = baseEnd.z().j();
				endStart = endStart.z().k();
				endEnd = endEnd.z().j();
				break;
					
			case YEAR:
				baseStart = baseStart.B().k();
				baseEnd = baseEnd.B().j();
				endStart = endStart.B().k();
				endEnd = endEnd.B().j();
				break;
			default:
				break;
		}
		
		Log.d("Pager_Adapter_Drill", "baseDates     for " + summary + " = " + fmt.g(baseStart) + " ... " + fmt.g(baseEnd));
		Log.d("Pager_Adapter_Drill", "endDateStart  for " + summary + " = " + fmt.g(endStart) + " ... " + fmt.g(endEnd));
    }
    
    /**
     * Like c() but measured to endDate and without the +1. With endDate equal to endStart the
     * result is c() - 1, the last page index. Unlisted periods give 0.
     */
    public int countPeriods(c_2 endDate) {

    	int pages = 0;
    	
    	switch (this.period)
        {
			case DAY:
				k_2 oDay = k_2.o(baseStart, endDate);
				pages = oDay.q();
				break;
				
			case WEEK:
				f0_2 oWeek = f0_2.o(baseStart, endDate);
				pages = oWeek.n();
				break;
				
			case MONTH:
				v_2 oMonth = v_2.o(baseStart, endDate);
				pages = oMonth.n();
				break;
				
			case YEAR:
				g0_2 oYear = g0_2.o(baseStart, endDate);
				pages = oYear.n();
				break;
        }
		
        return pages;
    }
    
    public void setSummary(SummaryPeriod type) {
    	this.summary = type;
    }
    
    public void setPeriod(ChartInterval period) {
    	this.period = period;
    }
    
}
