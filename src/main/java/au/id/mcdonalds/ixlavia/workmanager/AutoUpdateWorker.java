package au.id.mcdonalds.ixlavia.workmanager;

import app.energy.AppDatabase;

import android.content.Context;
import android.os.SystemClock;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.energy.DBSystem;
import app.model.Token;
import app.widget.WidgetJob;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import event.RefreshAllEvent;

import org.joda.time.DateTime;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Updates all systems that have auto update enabled and schedules the next run.
 */


public class AutoUpdateWorker extends Worker {

	/** Application instance used for preferences, logging and queues. */
	private final ApplicationContext appContext;

	/** Source of the stored systems. */
	private final AppDatabase systemRepository;

	/**
	 * @param application
	 * @param workerParams
	 */
	public AutoUpdateWorker( final Context application, final WorkerParameters workerParams) {

		super(application, workerParams);

		appContext = ApplicationContext.getInstance();

		systemRepository = appContext.getRepository();


	}

	@Override
	public Result doWork() {


		appContext.logInfo("Auto Updater", "Started");

		// Zero disables auto updates. This path returns without calling scheduleNextUpdate, so
		// this worker queues no further run.
		final int refreshMinutes = appContext.getIntPref("prefAutoUpdateRefreshMinutes", 60);

		if (refreshMinutes == 0) {
			appContext.logInfo("Auto Updater", "Auto Updates turned off - Exit");
			return Result.success();
		}

		// short pause before the updates start
		SystemClock.sleep(1000);

		try {
			final List<DBSystem> systems = systemRepository.listSystems();
			// An exception from any system skips the systems after it and goes to the catch block.
			for (final DBSystem system : systems) {
				if (system.isAutoUpdate()) {
					appContext.logInfo("Auto Updater", "PVO Update for " + system.getSystemId());
					// These match SystemUpdateWorker's defaults: the current time, both flags
					// false, and 20 days.
					system.runUpdate(new DateTime(), false, false, 20);
					appContext.logInfo("Auto Updater", "BG Widget Job for " + system.getSystemId());
					appContext.getRequestQueue().addJobInBackground(new WidgetJob(new Token(system.getSystemId())));
				}
			}
		} catch (Exception ex) {
			appContext.logError("Auto Updater", "Failed", ex);
			// Reschedule even after a failure so later runs still happen.
			scheduleNextUpdate();
			return Result.failure();
		}

		// Posted only when every system was handled without an exception.
		appContext.getEventBus().post(
				new RefreshAllEvent()
		);

		scheduleNextUpdate();

		appContext.logInfo("Auto Updater", "Finished");

		return Result.success();

	}

	/**
	 * Enqueues this worker again for the next refresh time.
	 */
	private void scheduleNextUpdate() {

		final int refreshMinutes = appContext.getIntPref("prefAutoUpdateRefreshMinutes", 60);
		final DateTime currentTime = new DateTime();
		final DateTime nextTime = appContext.alignToRefreshInterval(currentTime);
		// If the check on the aligned time is true, refreshMinutes is added to it; otherwise the
		// aligned time is used as is.
		final DateTime finalNextTime = nextTime.isBefore(currentTime) ? nextTime.plusMinutes(refreshMinutes) : nextTime;
		// The cast applies to the difference before the division by 1000.
		final int delay = (int) (finalNextTime.getMillis() - currentTime.getMillis()) / 1000;

		appContext.logInfo("Auto Updater", "Reschedule for " + finalNextTime);

		final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AutoUpdateWorker.class).setInitialDelay(delay, TimeUnit.SECONDS).addTag("AutoUpdateWorker").build();

		// Enqueued under the unique name "AutoUpdate"; the same name is used on every reschedule. REPLACE,
		// as KEEP would drop the new run while this one still runs under that name.
		WorkManager.getInstance(appContext).enqueueUniqueWork("AutoUpdate", ExistingWorkPolicy.REPLACE, workRequest);
	}

}
