/*
 * Lists the series of one axis, loaded by arg_axis_id, and lets the user open, copy or delete
 * them; an add button is wired to a ClickHandler. refreshSeriesList rebuilds the list from a fresh
 * cursor after creation and after each copy or delete. Clicks and deletions go to the host
 * activity through SeriesListCallbacks, which it must implement. When arg_view_mode is missing or
 * true, the add button is disabled and no Copy or Delete entries are offered.
 */
package app.chart2;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import app.byo.Axis;
import app.byo.Series;
import app.cursor.BindingCursorAdapter;
import app.ui.BaseListFragment;
import au.id.mcdonalds.ixlavia.R;

public class SeriesListFragment extends BaseListFragment {
	
	/**
	 * Starts as a no-op so the field is set before onAttach. The static EMPTY_CALLBACKS below is
	 * already initialised here, because static initialisers run before any instance is built.
	 */
	SeriesListCallbacks seriesListCallbacks = EMPTY_CALLBACKS;
	private static SeriesListCallbacks EMPTY_CALLBACKS = new NoOpSeriesListCallbacks();

	private Button addSeriesButton;
	private boolean readOnly;
	Axis axis;

	private View.OnClickListener addClickListener = new ClickHandler(this);


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof SeriesListCallbacks)) { throw new IllegalStateException("Activity must implement fragment's callbacks."); }
		this.seriesListCallbacks = (SeriesListCallbacks) activity;
	}


	@Override
	public boolean onContextItemSelected (MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The value derived from the menu item id is matched against 13 and 14, the ids
		// onCreateContextMenu gives the Copy and Delete entries. Any other value returns false, so
		// the item is left for other handlers.
		switch (androidx.room.d_2.s(androidx.room.d_2.v(item.getItemId()))) {
		
		case 13: {
			// info.id is the adapter's item id for the long-pressed row.
			Series series = applicationContext.getSeriesRepository().getOrCreate(info.id);
			Log.i("SeriesList_Fragment", "SERIESLIST_CONTEXT_COPY was chosen: " + series.getLabel());
			// Copies into the series' own axis, then refreshes so the new row appears.
			series.copyTo(series.axis, true);
			refreshSeriesList();
			return true;
		}
		case 14: {
			Series series = applicationContext.getSeriesRepository().getOrCreate(info.id);
			Log.i("SeriesList_Fragment", "SERIESLIST_CONTEXT_DELETE was chosen: " + series.getLabel());
			// The series is deleted before the activity is told, and the list is rebuilt
			// afterwards so the row disappears.
			series.delete();
			seriesListCallbacks.onSeriesDeleted(series);
			Toast.makeText(applicationContext, "Series Deleted", Toast.LENGTH_LONG).show();
			refreshSeriesList();
			return true;
		}		
		default:
			return false;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (!arguments.containsKey("arg_axis_id")) { throw new IllegalStateException("ARG_AXIS_ID is missing"); }

		// Loaded in onCreate because refreshSeriesList, called below, queries this axis.
		axis = applicationContext.getAxisRepository().getOrCreate(getArguments().getLong("arg_axis_id"));
		
		this.readOnly = true;
        if (getArguments().containsKey("arg_view_mode")) {
        	this.readOnly = getArguments().getBoolean("arg_view_mode");
		}
        
        refreshSeriesList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_row_series_list, container, false);
		
		addSeriesButton = (Button) view.findViewById(R.id.button_add_series);
		
		addSeriesButton.setOnClickListener(addClickListener);
		
		if (readOnly) {
			addSeriesButton.setEnabled(false);
		}
		
		return view;
	}					

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// The clicked row's id travels as arg_series_id, the key SeriesEditFragment requires, and
		// the activity decides what to open with it.
		Bundle extras = new Bundle ();
		extras.putLong("arg_series_id", id);
		seriesListCallbacks.handle(this.getClass(), extras);
	}
	

	/**
	 * A new cursor and adapter replace the old ones. The old cursor is closed only after
	 * setListAdapter, so the list never holds a closed cursor; with no previous adapter, nothing
	 * is closed.
	 */
	void refreshSeriesList () {
		Cursor cursor = axis.querySeries();
		String[] from = new String [] {"label"};
		int[] to = new int [] {android.R.id.text1};
		BindingCursorAdapter adapter = new BindingCursorAdapter(getActivity(), 
				android.R.layout.simple_list_item_activated_1,
				cursor,
				from, 
				to, 
				0);
		
		BindingCursorAdapter oldAdapter = (BindingCursorAdapter) getListAdapter();
		setListAdapter(adapter);
		if (oldAdapter != null && oldAdapter.getCursor() != null) {
			oldAdapter.getCursor().close();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		ListView lv = this.getListView();
		// The activity adds its own entries first, and Copy and Delete are appended only when the
		// list is editable.
		requireActivity().onCreateContextMenu(menu, v, menuInfo);
 
		if (!readOnly) {
			menu.add(Menu.NONE, 13, 0, "Copy");
			menu.add(Menu.NONE, 14, 0, getString(R.string.delete));
		}
	}

}
