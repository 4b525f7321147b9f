package au.id.mcdonalds.ixlavia.workmanager;

import app.energy.DBSystem;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import time.DateTime;

import work.Failure;
import work.Result;
import work.Success;

/**
 * Used to Update Data from PV Output
 *
 *
 */


public class SystemUpdateWorker extends Worker {

	/** Application instance used for logging and system lookup. */
	private final ApplicationContext appContext;

	/**
	 * @param application
	 * @param workerParams
	 */
	public SystemUpdateWorker( final Context application, final WorkerParameters workerParams) {

		super(application, workerParams);

		appContext = ApplicationContext.getInstance();

	}

	@Override
	public Result doWork() {


		appContext.logConditional("System Updater", "Started", false);

		final String systemId = getInputData().e("ARG_SYSTEM_ID_STRING");

		if (systemId == null) {
			appContext.logInfo("System Updater", "System ID is null");
			return new Failure();
		}

		DBSystem system = null;
		try {
			system = appContext.getStatsCache().e(systemId);
		} catch(final Exception ex) {
			appContext.logError("System Updater", "Error setting system", ex);
			return new Failure();
		}

		// The input keys differ from the local names: ARG_FORCE_BOOL sets onlyIfNew and
		// ARG_DELETE_BOOL sets noCache.
		final boolean onlyIfNew = getInputData().b("ARG_FORCE_BOOL", false);
		final boolean noCache = getInputData().b("ARG_DELETE_BOOL", false);
		// Without ARG_DAYS_INT, 20 days are passed.
		final int days = getInputData().c("ARG_DAYS_INT", 20);

		final long dateMillis = getInputData().d("ARG_DATE_MILLIS_LONG", 20);
		final DateTime date = new DateTime().V(dateMillis);

		appContext.logInfo("System Updater", "PVO Update for " + system.getSystemId() + ' ' + date.v("yyyyMMdd"));

		// This call is not wrapped in try/catch, so any exception it throws leaves doWork.
		system.runUpdate(date, onlyIfNew, noCache, days);

		appContext.logConditional("System Updater", "Finished", false);

		return new Success();

	}

}
