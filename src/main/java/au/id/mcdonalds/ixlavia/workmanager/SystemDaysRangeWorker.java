/*
 * Background job that looks up one stored system by the id in its input data and asks it to
 * schedule day fetches between two dates given as epoch milliseconds. The steps run in order: id
 * check, lookup, date decoding, then the fetch request. A null id, a failing lookup or a failing
 * fetch ends the job with Result.failure, which WorkManager does not retry.
 */
package au.id.mcdonalds.ixlavia.workmanager;

import app.energy.DBSystem;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import org.joda.time.DateTime;

/**
 * Refreshes the days of one system between a start and an end date.
 */
public class SystemDaysRangeWorker extends Worker {

	/** Application instance used for logging and system lookup. */
	private final ApplicationContext appContext;

	/**
	 * @param application
	 * @param workerParams
	 */
	public SystemDaysRangeWorker( final Context application, final WorkerParameters workerParams) {

		super(application, workerParams);

		appContext = ApplicationContext.getInstance();

	}

	@Override
	public Result doWork() {


		appContext.logConditional("System DayRange", "Started", false);

		final String systemId = getInputData().getString("ARG_SYSTEM_ID_STRING");

		if (systemId == null) {
			appContext.logInfo("System DayRange", "System ID is null");
			return Result.failure();
		}

		DBSystem system = null;
		try {
			// Only a thrown exception fails the lookup step; the error is logged before returning.
			system = appContext.getStatsCache().getOrCreateByName(systemId);
		} catch(final Exception ex) {
			appContext.logError("System DayRange", "Error setting system", ex);
			return Result.failure();
		}

		// A missing date reads as 0, which the lines below turn into the epoch instant in the
		// default time zone.
		final long fromMillis = getInputData().getLong("ARG_START_DATE_MILLIS_LONG", 0);
		final long toMillis = getInputData().getLong("ARG_END_DATE_MILLIS_LONG", 0);

		final DateTime from = new DateTime().withMillis(fromMillis);
		final DateTime to = new DateTime().withMillis(toMillis);

		appContext.logInfo("System DayRange", "PVO Days Range Update for " + system.getSystemId() + ' ' + from.toString("yyyyMMdd") + " to " + to.toString("yyyyMMdd"));

		try {

			// Any exception from scheduling is logged and returned as failure instead of escaping
			// doWork.
			system.scheduleDayFetch(from.toDate(), to.toDate(), null);

		} catch (final Exception ex) {
			appContext.logError("System DayRange", "Error refreshing Days Range", ex);
			return Result.failure();
		}

		appContext.logConditional("System DayRange", "Finished", false);

		return Result.success();

	}

}
