/*
 * Background job that resolves one system from the id in its input data and runs an update on it
 * for a given date, with two flags and a day count also taken from the input data. A null id or a
 * failing lookup ends with Result.failure; otherwise it logs, calls runUpdate and reports success.
 */
package au.id.mcdonalds.ixlavia.workmanager;

import app.energy.DBSystem;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import org.joda.time.DateTime;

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

		final String systemId = getInputData().getString("ARG_SYSTEM_ID_STRING");

		if (systemId == null) {
			appContext.logInfo("System Updater", "System ID is null");
			return Result.failure();
		}

		DBSystem system = null;
		try {
			system = appContext.getStatsCache().getOrCreateByName(systemId);
		} catch(final Exception ex) {
			appContext.logError("System Updater", "Error setting system", ex);
			return Result.failure();
		}

		// The value stored under ARG_FORCE_BOOL becomes the second runUpdate argument and the one
		// under ARG_DELETE_BOOL the third; both default to false when absent.
		final boolean onlyIfNew = getInputData().getBoolean("ARG_FORCE_BOOL", false);
		final boolean noCache = getInputData().getBoolean("ARG_DELETE_BOOL", false);
		// The day count defaults to 20, the same count AutoUpdateWorker passes to runUpdate.
		final int days = getInputData().getInt("ARG_DAYS_INT", 20);

		final long dateMillis = getInputData().getLong("ARG_DATE_MILLIS_LONG", 20);
		final DateTime date = new DateTime().withMillis(dateMillis);

		appContext.logInfo("System Updater", "PVO Update for " + system.getSystemId() + ' ' + date.toString("yyyyMMdd"));

		system.runUpdate(date, onlyIfNew, noCache, days);

		appContext.logConditional("System Updater", "Finished", false);

		return Result.success();

	}

}
