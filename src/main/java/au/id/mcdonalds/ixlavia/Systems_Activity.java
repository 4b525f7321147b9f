/*
 * Lists the systems held in the Database and opens a chosen one in Pager_ActivityNormal, using a
 * date range and data mode taken from preferences or from widget extras. On creation it passes its
 * intent extras to Schemes_Activity and marks itself finishing before the rest of setup runs. That
 * setup may jump straight to the pager for a widget, default or only system, or to
 * SystemAddInitial_Activity when no systems exist. The systems field holds the list that the
 * adapter and the menu handlers both index by position, and it is reloaded on every resume. A
 * SystemRefreshTask is started from the context menu, shown through dialog id 1, and handed across
 * configuration changes through the non-configuration instance.
 */
package au.id.mcdonalds.ixlavia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import au.id.mcdonalds.ixlavia.byo.activities.Schemes_Activity;
import au.id.mcdonalds.ixlavia.data.types.DataMode;
import au.id.mcdonalds.ixlavia.data.types.PeriodType;
import au.id.mcdonalds.ixlavia.database.Database;
import au.id.mcdonalds.ixlavia.database.System;
import au.id.mcdonalds.ixlavia.pager.Pager_ActivityNormal;
import au.id.mcdonalds.ixlavia.pager.PagerArguments;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class Systems_Activity extends ListActivity {
    private ApplicationContext appContext;
    private Database systemRepository;
    /**
     * Set once dialog 1 has been prepared, so onRefreshComplete dismisses only a dialog that was
     * actually shown.
     */
    private boolean progressShowing;
    /**
     * True when onCreate has already sent the user on to another screen; onResume then skips the
     * page-view event once and clears the flag.
     */
    private boolean launchedDirectly;
    private System selectedSystem;
    /**
     * Data mode passed in by a widget; when it is null, openSystemPager falls back to the
     * prefIntraday_Mode preference.
     */
    private DataMode widgetMode;
    /**
     * Raw list of System objects in adapter order, so a list or context-menu position picks the
     * matching row.
     */
    private List systems;
    private SystemsAdapter systemsAdapter;
    private SystemRefreshTask refreshTask;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;

	/**
	 * Rebuilds the adapter from the database; if loading fails, the exception text is shown and an
	 * adapter is still installed over whatever systems held before.
	 */
	private void loadSystems() {
		try {
			systems = systemRepository.getSystems();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					getApplicationContext(), e.toString(),
					Toast.LENGTH_LONG)
					.show();
		}
		systemsAdapter = new SystemsAdapter(this);
		systemsAdapter.setSystems(systems);
		setListAdapter(systemsAdapter);
	}
	
	/**
	 * selectedSystem must be set before this is called; the range runs from N days ago up to now.
	 */
	private void openSystemPager() {
        Calendar days_ago = Calendar.getInstance();
        // A non-numeric prefDays_Days value keeps the 60-day default; for example "30" moves
        // days_ago back 30 days from today.
        String days = prefs.getString("prefDays_Days", "60");
        int day_count = 60;
        try {
            day_count = Integer.valueOf(days);
        } catch (NumberFormatException e) {
            // Ignore
        }
        days_ago.add(Calendar.DATE, (day_count * -1));
        String systemId = selectedSystem.getSystemId();
        Date dateFrom = days_ago.getTime();
        Date dateTo = Calendar.getInstance().getTime();
        // If there is daily data, show that instead
        PeriodType type = selectedSystem.hasDailyData() ? PeriodType.DAILY
                : PeriodType.INTRADAY;
        // A widget's mode wins; otherwise the stored integer preference, which defaults to
        // GENERATION's value, is mapped back through DataMode.fromValue.
        DataMode mode = widgetMode == null 
        		? DataMode.fromValue(Integer.valueOf(prefs.getString("prefIntraday_Mode", String
                .valueOf(DataMode.GENERATION.getValue())))) : widgetMode;
        Bundle b = new Bundle();
        b = PagerArguments.createBundle(mode, type, systemId, dateFrom, dateTo, PeriodType.NONE, null, null);
        Intent i = new Intent(getBaseContext(), Pager_ActivityNormal.class);
        i.putExtras(b);
        startActivity(i);
        // Android 3.0 and newer, so close this activity
        if (Build.VERSION.SDK_INT >= 11) {
            finish();
        }
	}

    /**
     * Runs when a refresh has finished: it redraws the list from the database, then removes the
     * progress dialog if it was shown.
     */
    final void onRefreshComplete() {
		// Display the systems
		loadSystems();
		// Remove the fetch dialog
        if (progressShowing)
        	this.dismissDialog(1);
    }
    
    /**
     * Returns the dialog built for id 1, or null until onCreateDialog has run for that id.
     */
    final ProgressDialog getProgressDialog() {
		return progressDialog;
    }

    @Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		boolean bMenuItemExecuted = false;
		// The menu info position indexes systems, so the list must still match what the adapter
		// shows.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem
				.getMenuInfo();
		selectedSystem = (System) systems
				.get(info.position);
		if (menuItem.getItemId() == R.id.systemOpen) {
			this.openSystemPager();
			bMenuItemExecuted = true;
		} else if (menuItem.getItemId() == R.id.systemDetail) {
			appContext.trackEvent("Systems_Activity", "Action",
					"SystemDetail");
			Bundle b = new Bundle();
			b.putString("systemId", selectedSystem.getSystemId());
			Intent i = new Intent(appContext,
					SystemDetail_Activity_withMap.class);
			i.putExtras(b);
			startActivity(i);
			bMenuItemExecuted = true;
		} else if (menuItem.getItemId() == R.id.systemEdit) {
			Bundle b = new Bundle();
			b.putString("systemId", selectedSystem.getSystemId());
			Intent i = new Intent(getApplicationContext(),
					SystemEdit_Activity.class);
			i.putExtras(b);
			startActivity(i);
			// This reload runs as soon as the edit screen is launched, before any edit is saved;
			// onResume reloads again on return.
			loadSystems();
			bMenuItemExecuted = true;
		} else if (menuItem.getItemId() == R.id.systemDelete) {
			appContext.trackEvent("Systems_Activity", "Action",
					"SystemDelete");
			// Delete the system from the database
			selectedSystem.delete();
			// Refresh the list
			loadSystems();
			// selectedSystem still holds its name after the delete, so the toast can say which
			// system was removed.
			Toast.makeText(this,
					getString(R.string.system_deleted) + ": " + selectedSystem.getName(),
					Toast.LENGTH_SHORT).show();
			bMenuItemExecuted = true;
		} else if (menuItem.getItemId() == R.id.systemRefresh) {
			appContext.trackEvent("Systems_Activity", "Action",
					"SystemRefresh");
			// The task is kept in refreshTask so that a configuration change can hand it to the
			// new instance.
			refreshTask = new SystemRefreshTask(this, this);
			refreshTask.setSystem(selectedSystem);
			refreshTask.execute();
			bMenuItemExecuted = true;
		} else {
			bMenuItemExecuted = super.onContextItemSelected(menuItem);
		}
		return (bMenuItemExecuted);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launch is redirected to Schemes_Activity with the same extras, and this activity
		// finishes, though the rest of onCreate still runs.
		Intent i = new Intent(getBaseContext(), Schemes_Activity.class);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
			i.putExtras(getIntent().getExtras());
        }
		startActivity(i);
		finish();
		appContext = (ApplicationContext) getApplicationContext();
		systemRepository = new Database(appContext,
				"Systems_Activity");
		prefs = appContext.preferences;
		setContentView(R.layout.systems);
		registerForContextMenu(getListView());
		launchedDirectly = false;
		appContext.trackEvent("Systems_Activity", "Launch",
				"SDK_INT_" + Build.VERSION.SDK_INT);
		appContext.trackEvent("Systems_Activity", "Launch",
				"VERSION_" + appContext.getVersionName());
		// See if we should be launched from a system (a Widget)
		selectedSystem = null;
		Bundle x = this.getIntent().getExtras();
        if (x != null) {
        	String id = x.getString("SystemID");
        	if (id != null) {
        		// An id that cannot be loaded is ignored, leaving selectedSystem null so the
        		// checks below choose the system.
        		try {
					selectedSystem = new System(systemRepository,id);
				} catch (Exception e1) {
				}
        	}
        	// Set whenever extras exist, even without WidgetMode, in which case getInt returns 0.
        	widgetMode = DataMode.fromValue(x.getInt("WidgetMode"));
        }
		// The checks run in order: widget system, no systems at all (initial add screen), default
		// system, then the only system. With several systems and no default, the list stays on
		// screen.
		try {
			if (selectedSystem != null) {
				launchedDirectly = true;
				appContext.trackEvent("Systems_Activity", "Launch",
						"Launch_WidgetSystem");
				this.openSystemPager();
			} else if (systemRepository.getSystems().isEmpty()) {
				launchedDirectly = true;
				appContext.trackEvent("Systems_Activity", "Launch",
						"Launch_NoSystems");
				startActivity(new Intent(getBaseContext(),
						SystemAddInitial_Activity.class));
			} else {
				// Select the default system
				selectedSystem = systemRepository.getDefaultSystem();
				if (selectedSystem != null) {
					launchedDirectly = true;
					appContext.trackEvent("Systems_Activity", "Launch",
							"Launch_DefaultSystem");
					this.openSystemPager();
				} else {
					// Select the only system
					selectedSystem = systemRepository.getSingleSystem();
					if (selectedSystem != null) {
						launchedDirectly = true;
						appContext.trackEvent("Systems_Activity", "Launch",
								"Launch_SingleSystem");
						this.openSystemPager();
					}
				}
			}
		} catch (Exception e) {
			Log.e("Systems_Activity", "onCreate: startActivity", e);
		}
		if (!launchedDirectly) {
			appContext.trackEvent("Systems_Activity", "Launch",
			"Launch_ListSystems");
		}
		// A RetainedState object from onRetainNonConfigurationInstance is taken as the running
		// refresh task and pointed back at this instance.
		Object retained = getLastNonConfigurationInstance();
		if (retained instanceof RetainedState) {
			refreshTask = (SystemRefreshTask) retained;
			refreshTask.setActivity(this);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu aMenu, View aView,
			ContextMenu.ContextMenuInfo aMenuInfo) {
		super.onCreateContextMenu(aMenu, aView, aMenuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.systems_listview_context_menu, aMenu);
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Id 1 is the refresh progress dialog; it cannot be cancelled with back, and it is stored
        // in progressDialog for getProgressDialog.
        if (id == 1) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.fetching_daily_data) + "...");
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            dialog = progressDialog;
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.systems_menu, aMenu);
    	return(true);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		appContext.activityDestroyed();
	}

    @Override
    public void onListItemClick(ListView aListView, View aView, int aPosition, long aId) {
        appContext.trackEvent("Systems_Activity", "ListItemClick", "ListItem_SystemShow");
        // aPosition indexes systems directly, which relies on the adapter showing that same list.
        selectedSystem = (System) systems
                .get(aPosition);
        this.openSystemPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean bMenuItemExecuted;
        if (menuItem.getItemId() == R.id.systems_preferences) {
			appContext.trackEvent("Systems_Activity", "MenuClick",
					"Menu_Preferences");
            startActivity(new Intent(appContext, PreferencesWithHeaders.class));
			bMenuItemExecuted = true;
		} else if (menuItem.getItemId() == R.id.systems_add) {
			appContext.trackEvent("Systems_Activity", "MenuClick",
					"Menu_SystemAdd");
			try {
				startActivity(new Intent(getBaseContext(),
						Search_Activity.class));
			} catch (Exception e) {
				// A failure to start the search screen is only logged, and the item still counts
				// as handled.
				Log.e("Systems_Activity", "systems_add", e);
			}
			bMenuItemExecuted = true;
		} else {
			bMenuItemExecuted = super.onOptionsItemSelected(menuItem);
		}
		return (bMenuItemExecuted);
	}    

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Marks the refresh dialog as shown so that onRefreshComplete may dismiss it.
        if (id == 1)
        	progressShowing = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view event is skipped on the resume right after a direct launch; the flag is then
        // cleared so later resumes count.
        if (! launchedDirectly) {
            appContext.trackView("Systems_Activity");
        }
        launchedDirectly = false;
		// Reloading on each resume picks up systems added, edited or deleted on other screens.
		loadSystems();
    }

    @Override
	public Object onRetainNonConfigurationInstance() {
    	// Detach the task from this activity
    	if (refreshTask != null) {
    		// The task is detached so it does not keep this instance alive across the
    		// configuration change; the new instance reattaches it in onCreate.
    		refreshTask.setActivity(null);
    		return refreshTask;
    	} else {
    		return null;
    	}
    }
}
