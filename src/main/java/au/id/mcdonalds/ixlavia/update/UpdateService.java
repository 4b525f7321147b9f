/*
 * Each intent delivered to this background service first runs a subscription check, then stops if
 * there is no connected network or the auto-update refresh preference is zero. Otherwise it queues
 * an update request on the application's task queue for each stored system with updates enabled.
 * The boolean extras ACTION_SCHEDULED and ACTION_CONNECTIVITY select the run, and if both are set
 * the systems are queued twice. The database and preferences are set up in onCreate before any
 * intent is handled.
 */
package au.id.mcdonalds.ixlavia.update;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.sync.request.UpdateRequest;
import au.id.mcdonalds.ixlavia.billing3.SubscriptionChecker;
import au.id.mcdonalds.ixlavia.database.Database;
import au.id.mcdonalds.ixlavia.database.Logger;
import au.id.mcdonalds.ixlavia.database.System;
import au.id.mcdonalds.ixlavia.jobs.tasks.RequestTask;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class UpdateService extends IntentService {

	private Database database;
	private Logger logger;
	private static String logTag = "Update Service";
	private ApplicationContext appContext;
	private SharedPreferences preferences;
	private Bundle extras;

	@Override
	public void onCreate() {
		super.onCreate();

		// Assumes the application object is an ApplicationContext; any other application class
		// throws ClassCastException here.
		appContext = (ApplicationContext) getApplicationContext();
		preferences = appContext.preferences;

		database = new Database(appContext, "IxlaViaUpdateService");
		logger = new Logger();
	}

	public UpdateService() {
		super("IxlaViaUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		extras = intent.getExtras();
		// A failed subscription check is only logged and does not stop the update steps below.
		SubscriptionChecker c = new SubscriptionChecker(appContext);
		try {
			Logger.log(database, logTag, "Checking SUBSCRIPTIONS");
			c.check();
		} catch (Exception e) {
			Log.w("IxlaViaUpdateService", e);
			Logger.logException(database, logTag, "ERROR Checking SUBSCRIPTIONS", e);
		}

		boolean o = false;
		ConnectivityManager m = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, so o stays false and the service returns.
		if (m.getActiveNetworkInfo() != null)
			o = m.getActiveNetworkInfo().isAvailable()
					&& m.getActiveNetworkInfo().isConnected();

		if (o == false) {
			Logger.log(database, logTag, "Aborted - no network");
			return;
		}

		// Integer.valueOf throws NumberFormatException for a non-numeric preference. A missing key
		// is read as "60", and only "0" disables updates.
		if (Integer
				.valueOf(preferences.getString("prefAutoUpdateRefreshMinutes",
						"60")).equals(0)) {
			Logger.log(database, logTag, "Aborted - auto updates disabled");
			return;
		}

		if (intent.getBooleanExtra("ACTION_SCHEDULED", false)) {
			Logger.log(database, logTag, "Processing SCHEDULED UPDATE");
			try {
				// An exception while queuing one system skips the remaining systems in this loop.
				List<System> e = database.getSystems();
				for (System editSystem : e) {
					if(editSystem.isUpdateEnabled() == true) {
						UpdateRequest m1 = new UpdateRequest(editSystem.getId(), null, 20, true, null);
						ApplicationContext.getInstance().getTaskQueue().add(new RequestTask(m1));
					}
				}
			} catch (Exception e) {
				Logger.logException(database, logTag, "ERROR Processing SCHEDULED UPDATE", e);
				e.printStackTrace();
			}
		}

		if (intent.getBooleanExtra("ACTION_CONNECTIVITY", false)) {
			Logger.log(database, logTag, "Processing CONNECTIVITY");
			try {
				List<System> e = database.getSystems();
				for (System editSystem : e) {
					if(editSystem.isUpdateEnabled() == true) {
						// Differs from the scheduled request only in the fourth argument, false
						// here and true there.
						UpdateRequest m1 = new UpdateRequest(editSystem.getId(), null, 20, false, null);
						ApplicationContext.getInstance().getTaskQueue().add(new RequestTask(m1));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logException(database, logTag, "ERROR Processing CONNECTIVITY", e);
			}
		}
	}
}
