/*
 * Hosts a swipeable pager of chart pages for one column and is extended by a normal and a
 * drill-down variant, each of which supplies the adapter and the default page. onCreate takes the
 * page parameters from saved state or from the intent extras, stamps them with the creation day
 * and finds the pager, ad and drawer. onStart attaches the adapter and chooses the page, onPause
 * records the shown fragment's arguments and position, and onSaveInstanceState stores them under
 * PARAMS for the next onCreate. onResume reopens the normal activity on today's page once the day
 * has changed, and the options menu sends the first system of the column's scheme to other
 * screens.
 */
package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.StaleDataException;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.byo.Column;
import app.byo.ColumnType;
import app.energy.DBSystem;
import app.energy.DashItem;
import event.RefreshAllEvent;
import org.greenrobot.eventbus.EventBus;
import app.model2.ApiResult;
import org.joda.time.DateTime;

import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.PreferencesWithHeaders;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.Search_Activity;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import au.id.mcdonalds.ixlavia.SystemAddOutput_Activity;
import au.id.mcdonalds.ixlavia.SystemDetail_Activity_withMap;
import au.id.mcdonalds.ixlavia.SystemEdit_Activity;
import au.id.mcdonalds.ixlavia.SystemTariffs_Activity;
import au.id.mcdonalds.ixlavia.TeamDetail_Activity;
import au.id.mcdonalds.ixlavia.base.FragmentActivity_base;
import au.id.mcdonalds.ixlavia.base.FragmentDrawerActivity_base;
import au.id.mcdonalds.ixlavia.byo.activities.MainActivity;
import au.id.mcdonalds.ixlavia.byo.activities.SchemeEdit_Activity;
import au.id.mcdonalds.ixlavia.navigationdrawer.DrawerFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public abstract class Dynamite_Activity_base extends FragmentDrawerActivity_base
		implements ActionBar.OnNavigationListener {

	/**
	 * Found in onCreate; it gets its adapter only in onStart, the first time that onStart sees it
	 * without one.
	 */
	protected ViewPager pager;

	/**
	 * Assigned by the subclass in setupPagerAdapter and reached through getPagerAdapter, which
	 * creates it on first use.
	 */
	protected DataPagerAdapter pagerAdapter;

	/**
	 * Parameters of the page on show: taken from params in onCreate and replaced in onPause by the
	 * current fragment's arguments; getColumn reads arg_column_id, onResume reads CREATE_DATE and
	 * onStart reads CURRENT_ITEM from it.
	 */
	protected Bundle currentBundle;

	/**
	 * Page position: null after onCreate, filled in onPause from the adapter, otherwise chosen in
	 * onStart from CURRENT_ITEM or getDefaultPage.
	 */
	private Integer currentItem;

	/**
	 * The PARAMS bundle from saved state, or the intent extras; onCreate aborts when neither is
	 * present.
	 */
	private Bundle params;

	/**
	 * Built only by onCreateDialog for id 1, so it is null until that dialog has been created;
	 * RefreshSystemTask hands it out as its dialog.
	 */
	ProgressDialog progressDialog;

	/**
	 * Set by onPrepareDialog for id 1; dismissProgressDialog dismisses only while it is true.
	 */
	private boolean dialogShowing;

	/**
	 * Held only when onCreateOptionsMenu inflated the menu with the drawer closed; setRefreshing
	 * does nothing without it.
	 */
	private Menu optionsMenu;

	/**
	 * Registered in onResume and unregistered in onPause.
	 */
	private FragmentActivity_base.ResponseReceiver responseReceiver;

	/**
	 * Must assign pagerAdapter; getPagerAdapter calls it while the field is null.
	 */
	protected abstract void setupPagerAdapter();

	/**
	 * Used by onStart only when no page position is known and the bundle has no CURRENT_ITEM.
	 */
	protected abstract int getDefaultPage();

	private AdView adView;
	
	/**
	 * Resolves the column from arg_column_id in currentBundle; with no bundle, no id, or a
	 * CursorIndexOutOfBoundsException from the lookup, it logs, shows a toast, finishes the
	 * activity and returns null. Most callers read row.scheme from the result straight away, so
	 * they rely on a column being found.
	 */
	protected Column getColumn() {
		Column retval = null;
		
		if (currentBundle == null) {
			pvApplication.logEvent(logTag, "Oops: Could not set column. Bundle not set. Try again.");
			Toast.makeText(pvApplication, "Oops: Could not set column. Bundle not set. Try again.",
					Toast.LENGTH_LONG).show();
			finish();
			return retval;
		}
		
		if (!currentBundle.containsKey("arg_column_id")) {
			pvApplication.logEvent(logTag, "Oops: Could not set column. ID not found in bundle. Try again.");
			Toast.makeText(pvApplication, "Oops: Could not set column. ID not found in bundle. Try again.",
					Toast.LENGTH_LONG).show();
			finish();
			return retval;
		}

		try {
			long l = currentBundle.getLong("arg_column_id");
			retval = pvApplication.getColumnRepository().getOrCreate(l);
		} catch (CursorIndexOutOfBoundsException e) {
			pvApplication.logError(logTag, "Oops: Could not set column. GetColumn failed. Try again.", e);
			Toast.makeText(pvApplication, "Oops: Could not set column. GetColumn failed. Try again.", Toast.LENGTH_LONG).show();
			finish();
		}
		
		return retval;
	}

	/** Get the position of the current page. */
	public int getCurrentItem() {
		// Reads the position from the adapter, not from the pager.
		return getPagerAdapter().getPosition();
	}

	/** Return the associated pager adapter, creating it on first use. */
	public DataPagerAdapter getPagerAdapter() {
		if (pagerAdapter == null) {
			setupPagerAdapter();
		}
		return pagerAdapter;
	}

	/**
	 * dismissDialog throws when no dialog with that id was shown; such errors are printed and not
	 * passed on.
	 */
	public void dismissProgressDialog() {
		try {
			if (dialogShowing) {
				dismissDialog(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the refresh button for a progress view while refreshing and restores it afterwards.
	 */
	public void setRefreshing(boolean refreshingStatus) {
		if (optionsMenu == null) {
			return;
		}

		MenuItem item = optionsMenu.findItem(R.id.dynamiteRefresh);
		if (item != null) {

			// Show a progress indicator in place of the refresh button while refreshing.
			if (refreshingStatus) {
				item.setActionView(R.layout.actionbar_indeterminate_progress);
			} else {
				item.setActionView(null);
			}
		}

	} // setRefreshing

	/**
	 * Item selections are not handled here; onCreateOptionsMenu puts the action bar in standard
	 * mode.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	/**
	 * Passes true to the superclass whatever forceDialog the caller gave.
	 */
	@Override
	public void onResponse(ApiResult apiResult, Boolean forceDialog) {
		super.onResponse(apiResult, true);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Progress marker: if a NullPointerException escapes, the rethrown message names the last
		// step reached, for example "(21)" if setupDrawer failed.
		String nextStep = "1";

		try {
			setContentView(R.layout.activity_pager_main);
			nextStep = "2";

			boolean abort = false;
			// Saved state takes precedence over the intent, so a recreated activity returns to the
			// page saved in onSaveInstanceState.
			if (savedInstanceState != null) {
				nextStep = "3";
				params = savedInstanceState.getBundle("PARAMS");
				if (params == null) {
					nextStep = "4";
					Log.e(logTag, "OnCreate aborting...savedInstanceState bundle PARAMS == null");
					abort = true;
				}
			} else {
				Intent intent = getIntent();
				nextStep = "5";
				if (intent == null) {
					nextStep = "6";
					Log.e(logTag, "OnCreate aborting...getIntent() == null");
					abort = true;
				} else {
					if (getIntent().getExtras() != null) {
						nextStep = "8";
						params = getIntent().getExtras();
					} else {
						nextStep = "7";
						Log.e(logTag, "OnCreate aborting...getIntent().getExtras() == null");
						abort = true;
					}
				}
			}

			if (!abort) {
				nextStep = "9";
				currentBundle = params;
				nextStep = "10";
				// Today's date as yyyyMMdd; onResume compares it with the current day to notice a
				// day change.
				currentBundle.putString("CREATE_DATE", new DateTime().toString("yyyyMMdd"));
				nextStep = "11";
				for (String key : currentBundle.keySet()) {
					Object obj = currentBundle.get(key);
					Log.d(logTag, String.format("%s %s", key, (obj != null ? obj.toString() : null)));
				}
			}

			if (!abort) {
				// Create an ad.
				adView = (AdView) this.findViewById(R.id.adView);

				AdRequest request = new AdRequest.Builder().build();
				adView.loadAd(request);
				if (request.isTestDevice(getApplicationContext()))
					Toast.makeText(getApplicationContext(), "This is an admob test device", Toast.LENGTH_SHORT).show();

				nextStep = "21";
				setupDrawer();
				nextStep = "22";

				pager = (ViewPager) this.findViewById(R.id.pager);
				nextStep = "23";

				// Left null so that onStart picks the position from CURRENT_ITEM or from
				// getDefaultPage.
				currentItem = null;
			}
			
			if (abort)
				finish();

		} catch (NullPointerException e) {
			finish();
			// The activity has already been asked to finish; the exception still escapes onCreate,
			// wrapped with the step number.
			throw new IllegalStateException("My Null Pointer Exception (" + nextStep + ")", e);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 is a horizontal progress dialog that cannot be cancelled; onPrepareDialog marks it
		// showing.
		if (id == 1) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Fetching Daily Data...");
			progressDialog.setProgress(0);
			progressDialog.setCancelable(false);
			return progressDialog;
		}

		return super.onCreateDialog(id);
	}

	/** Called when creating Activity menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Only show the action items while the navigation drawer is closed.
		if ((drawerFragment != null) && (drawerFragment.isDrawerOpen() == false)) {
			// With the drawer open the action items are left out and the superclass builds the
			// menu instead.
			optionsMenu = menu;

			MenuInflater inflater = this.getMenuInflater();
			inflater.inflate(R.menu.byo_pager_options_menu, menu);

			// Action Bar: standard navigation with title
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				actionBar.setDisplayShowTitleEnabled(true);
			}

			return true;

		}
		return super.onCreateOptionsMenu(menu);
	}

	/** Called when destroying. */
	@Override
	protected void onDestroy() {

		// The ad view is never looked up when onCreate aborted, so it can be null here.
		if (adView != null)
			adView.destroy();

		// Call to superclass
		super.onDestroy();
	}

	/** Called when a Option Menu item is selected. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// #region *** dynamiteAddOutput ***
		// * ****************************************************************

		if (item.getItemId() == R.id.dynamiteAddOutput) {

			// Pass system ID variable to the Add Output activity
			Bundle bundle = new Bundle();
			// Menu actions that need a system use the first system of the column's scheme.
			DBSystem dbSystem = getColumn().row.scheme.getSystems().get(0);
			bundle.putString("systemId", dbSystem.getSystemId());

			// Go to add output class
			Intent systemAddOutput = new Intent(getApplicationContext(), SystemAddOutput_Activity.class);
			systemAddOutput.putExtras(bundle);
			startActivity(systemAddOutput);

			return (true);

		}

		// #endregion

		// #region *** dynamiteReturnToToday ***

		// * ****************************************************************
		if (item.getItemId() == R.id.dynamiteReturnToToday) {
			// Clean all parameters and go back to today.

			DateTime today = new DateTime();
			// Opens a fresh normal activity with today as both ends of the range and no summary or
			// interval, then closes this one.
			Bundle baseActivity_Bundle = ChartFragment.createArguments(getColumn(), today, today, null, null,
					SummaryPeriod.NONE, ChartInterval.NONE, 0);

			Intent dynamiteActivity = new Intent(getBaseContext(), Dynamite_Activity_normal.class);
			dynamiteActivity.putExtras(baseActivity_Bundle);
			startActivity(dynamiteActivity);
			finish();

			return (true);

		}

		// #endregion

		// #region *** dynamiteAddToDashboard ***

		// * ****************************************************************
		if (item.getItemId() == R.id.dynamiteAddToDashboard) {
			try {
				// Built from the current fragment's column id, day group and drill period; a
				// RefreshAllEvent is then posted on the application's bus. Any failure becomes a
				// toast.
				DashItem projection = new DashItem(appManager,
						getPagerAdapter().getCurrentFragment().getColumn().getId().longValue(),
						getPagerAdapter().getCurrentFragment().getDayGroup(),
						getPagerAdapter().getCurrentFragment().getDrillPeriod());

				pvApplication.getEventBus().post(new RefreshAllEvent());
				Toast.makeText(getApplicationContext(), getString(R.string.added_to_dashboard), Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Error adding to Dashboard: " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}

			return (true);
		}

		// #endregion

		// #region *** dynamiteRefresh ***

		// * ****************************************************************
		if (item.getItemId() == R.id.dynamiteRefresh) {
			try {
				// A refresh is scheduled only while a network is connected or connecting;
				// otherwise a toast says there is no connection.
				ConnectivityManager cm = (ConnectivityManager) pvApplication
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean netAvailable = cm.getActiveNetworkInfo() != null
						&& cm.getActiveNetworkInfo().isConnectedOrConnecting();
				if (netAvailable) {
					setRefreshing(true);
					pvApplication.logEvent("Action Refresh", "Refresh Scheme "+getColumn().row.scheme.getId());
					// An intraday column is refreshed up to the current fragment's end date; any
					// other column is refreshed up to now.
					if (getColumn().getColumnType().equals(ColumnType.INTRADAY))
						// Just refresh the single intraday screen
						getColumn().row.scheme
								.scheduleUpdates(getPagerAdapter().getCurrentFragment().getDateTo().toDate(), true,
										true, 20);
					else
						getColumn().row.scheme.scheduleUpdates(
								new DateTime().toDate(), true, true, 20);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Error trying to refresh: " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}

			return (true);
		}

		// #endregion

		// #region *** systems_preferences ***
		// Get PV Output preferences
		if (item.getItemId() == R.id.systems_preferences) {
			startActivity(new Intent(pvApplication, PreferencesWithHeaders.class));
			return true;
		}

		// #endregion

		// #region *** systemDetail ***
		// ************************************************************
		if (item.getItemId() == R.id.systemDetail) {
			// A team opens the team detail screen; any other system opens the system detail screen
			// with the map.
			if (getColumn().row.scheme.getSystems().get(0).isTeam()) {
				// If system is a team, go to Team Detail screen

				// Pass system ID
				Bundle bundle = new Bundle();
				DBSystem dbSystem = getColumn().row.scheme.getSystems().get(0);
				bundle.putString("systemId", dbSystem.getSystemId());

				// Launch activity
				Intent teamDetailActivity = new Intent(pvApplication, TeamDetail_Activity.class);
				teamDetailActivity.putExtras(bundle);
				startActivity(teamDetailActivity);

				return true;
			} else {

				// Pass system ID
				Bundle bundle = new Bundle();
				DBSystem dbSystem = getColumn().row.scheme.getSystems().get(0);
				bundle.putString("systemId", dbSystem.getSystemId());

				// Launch SystemDetail_Activity_withMap
				Intent systemDetailActivity = new Intent(pvApplication, SystemDetail_Activity_withMap.class);
				systemDetailActivity.putExtras(bundle);
				startActivity(systemDetailActivity);

				return true;
			}
		}

		// #endregion

		// #region *** systemEdit ***

		if (item.getItemId() == R.id.systemEdit) {
			// Pass system ID to Edit activity
			Bundle bundle = new Bundle();
			DBSystem dbSystem = getColumn().row.scheme.getSystems().get(0);
			bundle.putString("systemId", dbSystem.getSystemId());

			Intent systemEditActivity = new Intent(pvApplication, SystemEdit_Activity.class);
			systemEditActivity.putExtras(bundle);
			startActivity(systemEditActivity);
			return true;
		}

		// #endregion

		// #region *** systemTariffs ***
		if (item.getItemId() == R.id.systemTariffs) {
			// Pass system ID to Tariffs activity
			Bundle bundle = new Bundle();
			DBSystem dbSystem = getColumn().row.scheme.getSystems().get(0);
			bundle.putString("systemId", dbSystem.getSystemId());

			Intent systemTariffsActivity = new Intent(pvApplication, SystemTariffs_Activity.class);
			systemTariffsActivity.putExtras(bundle);
			startActivity(systemTariffsActivity);
			return true;
		}

		// #endregion

		// #region *** systemAdd ***

		if (item.getItemId() == R.id.systemAdd) {
			startActivity(new Intent(pvApplication, Search_Activity.class));
			return true;
		}

		// #endregion

		// #region *** systemRefresh ***
		if (item.getItemId() == R.id.systemRefresh) {
			// This activity is passed both as the owner of the progress dialog and as the activity
			// to lock.
			new RefreshSystemTask(this, this, getColumn().row.scheme.getSystems().get(0)).execute();
			return true;
		}

		// #endregion

		// #region *** systemDelete ***
		if (item.getItemId() == R.id.systemDelete) {
			Toast.makeText(this,
					getString(R.string.system_deleted) + ": "
							+ getColumn().row.scheme.getSystems().get(0).getDisplayName(),
					Toast.LENGTH_SHORT).show();
			// The system is deleted before its scheme; the main activity is then opened with the
			// dashboard forced and this one finishes.
			getColumn().row.scheme.getSystems().get(0).deleteSystem();
			getColumn().row.scheme.delete();

			Intent mainActivity = new Intent(pvApplication, MainActivity.class);
			mainActivity.putExtra("arg_force_show_dashboard", true);
			startActivity(mainActivity);
			finish();
			return true;
		}
		// #endregion

		// #region ** byoEdit
		if (item.getItemId() == R.id.byoEdit) {

			// Pass scheme ID to the scheme edit activity

			Intent intent = new Intent(pvApplication, SchemeEdit_Activity.class);
			intent.putExtra("arg_scheme_id", getColumn().row.scheme.getId());

			startActivity(intent);

			return (true);
		}

		// #endregion

		return super.onOptionsItemSelected(item);
	}

	/** Hook on pause. */
	@Override
	protected void onPause() {

		// Unregistering is guarded and any error is swallowed, so pausing never fails on it.
		try {
			Log.d(logTag, "unregister_IxlaViaResponseReceiver");
			if (responseReceiver != null)
				this.unregisterReceiver(responseReceiver);
		} catch (Throwable T) {
		}

		// Records the shown fragment's arguments and position so that the next onStart or
		// onSaveInstanceState returns to the same page.
		if (currentBundle != null) {
			try {
				currentBundle = getPagerAdapter().getCurrentFragment().getArguments();
				currentItem = getPagerAdapter().getPosition();
			} catch (Throwable T) {
			}
		}

		try {
			EventBus.getDefault().unregister(this);
		} catch (Throwable t) {

		}

		// Assumes onCreate found the ad view.
		adView.pause();
		
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// dismissProgressDialog acts only after this flag is set.
		if (id == 1)
			dialogShowing = true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// With exactly one system, scheme editing is disabled for a sample system and adding
		// output is disabled for a team. With none or several, adding output, refresh, scheme
		// editing and tariffs are all disabled.
		if (super.onPrepareOptionsMenu(menu)) {
			if (getColumn().row.scheme.getSystems().size() == 1) {
				menu.findItem(R.id.byoEdit).setEnabled(!getColumn().row.scheme.getSystems().get(0).isSampleSystem());
				menu.findItem(R.id.dynamiteAddOutput)
						.setEnabled(!getColumn().row.scheme.getSystems().get(0).isTeam());
			} else {
				menu.findItem(R.id.dynamiteAddOutput).setEnabled(false);
				menu.findItem(R.id.dynamiteRefresh).setEnabled(false);
				menu.findItem(R.id.byoEdit).setEnabled(false);
				menu.findItem(R.id.systemTariffs).setEnabled(false);
			}

			return true;
		}

		return false;
	}

	/** Called when resuming activity. */
	@Override
	protected void onResume() {

		// getColumn is read before anything else, so the title comes from the column's scheme.
		super.onResume();

		// Set activity title
		setTitle(getColumn().row.scheme.getName());

		// If the day has changed since this activity was created, go back to today.
		if (currentBundle != null && currentBundle.containsKey("CREATE_DATE")) {
			String createDate = currentBundle.getString("CREATE_DATE");
			// For example, an activity stamped on an earlier day and resumed today is replaced by
			// the normal activity on today's page. Without a CREATE_DATE in the bundle the check
			// is skipped.
			if (createDate == null || !createDate.equals(new DateTime().toString("yyyyMMdd"))) {

				// Clean all parameters and go back to today.
				DateTime today = new DateTime();
				Bundle baseActivity_Bundle = ChartFragment.createArguments(getColumn(), today, today, null,
						null, SummaryPeriod.NONE, ChartInterval.NONE, 0);

				Intent dynamiteActivity = new Intent(getBaseContext(), Dynamite_Activity_normal.class);
				dynamiteActivity.putExtras(baseActivity_Bundle);
				startActivity(dynamiteActivity);
				finish();

				return;
			}
		}

		// Register the response receiver.
		Log.d(logTag, "register_IxlaViaResponseReceiver");
		// The receiver listens for dock events until onPause unregisters it.
		responseReceiver = new FragmentActivity_base.ResponseReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
		registerReceiver(responseReceiver, filter);

		adView.resume();
		// Are we in landscape mode. If so, suppress the ad.
		if (getResources().getBoolean(R.bool.is_landscape) == true) {
			// The ad is hidden in landscape and for ad-free users.
			adView.setVisibility(View.GONE);
		} else {

			// Ad free user
			if (pvApplication.isAdFree()) {
				// Ad free user. Hide adView
				adView.setVisibility(View.GONE);
			} else {

				// Deal with per system settings. This allows individual systems
				// to disable ads.
				adView.setVisibility(View.GONE);
				// Otherwise it stays hidden unless some system is not a supporter, or is a
				// supporter but not a team member. For example, a team-member supporter followed
				// by a non-supporter shows the ad at the second system. With no systems, or only
				// team-member supporters, it stays hidden.
				for (DBSystem system : getColumn().row.scheme.getSystems()) {
					if (system.isIxlaviaSupporter()) {
						if (system.isTeamMember() == false) {
							adView.setVisibility(View.VISIBLE);
							return;
						}
					} else {
						adView.setVisibility(View.VISIBLE);
						return;
					}
				}
			}

		}

	} // onResume

	/** Saves the current page parameters and position. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// PARAMS holds the current fragment's arguments plus CURRENT_ITEM. If one of the caught
		// exceptions stops this before PARAMS is stored, the next onCreate finds no PARAMS and
		// aborts.
		Log.w(logTag, "onSaveInstanceState ENTER: " + outState);

		super.onSaveInstanceState(outState);

		try {
			outState.putBundle("PARAMS", getPagerAdapter().getCurrentFragment().getArguments());
			outState.getBundle("PARAMS").putInt("CURRENT_ITEM", getPagerAdapter().getPosition());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (StaleDataException e) {
			e.printStackTrace();
		} catch (NullPointerException  e) {
			e.printStackTrace();
		}
		
		Log.w(logTag, "onSaveInstanceState EXIT: " + outState);
	}

	/** Called when starting activity. */
	@Override
	protected void onStart() {
		super.onStart();

		// Expects onCreate to have set currentBundle; each key is logged with its value and class.
		for (String key : currentBundle.keySet()) {
			Object obj = currentBundle.get(key);
			Log.d(logTag, "onStart currentBundle=" + String.format("%s %s (%s)", key, (obj != null ? obj.toString()
					: "null"), (obj != null ? obj.getClass().getName() : "null")));
		}

		// No column: getColumn has told the user and finished the activity.
		if (getColumn() == null)
			return;

		// Set the current pager.
		if (pager.getAdapter() == null) {

			// Load pager
			pager.setAdapter(getPagerAdapter());

			// Set current item
			if (currentItem == null) {
				// A saved CURRENT_ITEM wins over the subclass's default page. Both apply only when
				// onPause has not already recorded a position.
				if (currentBundle.containsKey("CURRENT_ITEM"))
					currentItem = currentBundle.getInt("CURRENT_ITEM");
				else
					currentItem = getDefaultPage();
			}
		}
		// The chosen position is applied on every start, not only when the adapter is attached.
		pager.setCurrentItem(currentItem);

		if (drawerFragment != null)
			drawerFragment.selectItem(getListPosition());
	}

	/** The scheme's position in the drawer, which lists the schemes first, in getSchemeCursor order. */
	private int getListPosition() {
		// If the scheme is not found, the result equals the number of rows. For example, with
		// scheme ids 5, 8 and 3 in cursor order, scheme 8 gives 1 and a missing scheme gives 3.
		int position = 0;
		Cursor schemes = appManager.getSchemeCursor();
		for (schemes.moveToFirst(); !schemes.isAfterLast(); schemes.moveToNext(), position++) {
			if (getColumn().row.scheme.getId().equals(schemes.getLong(schemes.getColumnIndexOrThrow("_id"))))
				break;
		}
		schemes.close();
		return position;
	}

}
