package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.byo.Column;
import app.byo.Row;
import app.energy.AppDatabase;
import au.id.mcdonalds.ixlavia.ApplicationContext;

/**
 * Base for the chart pagers. Every page they hand out is a ChartFragment, which the cast in
 * setPrimaryItem relies on.
 */
public abstract class DataPagerAdapter extends FragmentStatePagerAdapter {

    private final AppDatabase repositories;
    Column query;
    Row source;
 
    /** These change as a result of updates */
	private ChartFragment currentFragment;
	private int position;
	
	DataPagerAdapter(FragmentManager fm) {
		super(fm);
		this.repositories = new AppDatabase(ApplicationContext.getInstance());
	}

	// Remembers the fragment currently shown and its position
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		// Position is updated only when the page object changes, so repeated calls for the same
		// page keep it.
		if (currentFragment != object)
		{
			currentFragment = (ChartFragment)object;
			this.position = position;
		}
		super.setPrimaryItem(container, position, object);
	}
	
	public ChartFragment getCurrentFragment() 
	{
	    return currentFragment;
	}
	
	public int getPosition()
	{
		return position;
	}
	
	/**
	 * Each lookup uses the previous result: the column, then its row, then the row's
	 * scheme.
	 */
	public void loadItem(Long columnId)
	{
		query = repositories.getContext().getColumnRepository().getOrCreate(columnId);
		source = repositories.getContext().getRowStore().getOrCreate(query.getRowId());
		repositories.getContext().getSchemeStore().getOrCreate(source.getSchemeId());
	}
	
}
