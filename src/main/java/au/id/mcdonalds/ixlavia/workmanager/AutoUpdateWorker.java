package au.id.mcdonalds.ixlavia.workmanager;

import app.energy.AppDatabase;

import android.content.Context;
import android.os.SystemClock;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.e_2;

import app.energy.DBSystem;
import app.model.Token;
import app.widget.WidgetJob;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import event.RefreshAllEvent;

import time.DateTime;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import work.Failure;
import work.Result;
import work.Success;
import work.WorkRequest;
import work.WorkRequestBuilder;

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
			return new Success();
		}

		// short pause before the updates start
		SystemClock.sleep(1000);

		try {
			final ArrayList<DBSystem> systems = systemRepository.listSystems();
			// An exception from any system skips the systems after it and goes to the catch block.
			for (final DBSystem system : systems) {
				if (system.isAutoUpdate()) {
					appContext.logInfo("Auto Updater", "PVO Update for " + system.getSystemId());
					// These match SystemUpdateWorker's defaults: the current time, both flags
					// false, and 20 days.
					system.runUpdate(new DateTime(), false, false, 20);
					appContext.logInfo("Auto Updater", "BG Widget Job for " + system.getSystemId());
					appContext.getRequestQueue().a(new WidgetJob(new Token(system.getSystemId())));
				}
			}
		} catch (Exception ex) {
			appContext.logError("Auto Updater", "Failed", ex);
			// Reschedule even after a failure so later runs still happen.
			scheduleNextUpdate();
			return new Failure();
		}

		// Posted only when every system was handled without an exception.
		appContext.getRequestQueue().a(
				new RefreshAllEvent()
		);

		scheduleNextUpdate();

		appContext.logInfo("Auto Updater", "Finished");

		return new Success();

	}

	/**
	 * Enqueues this worker again for the next refresh time.
	 */
	private void scheduleNextUpdate() {

		// This default differs from the 60 read in doWork.
		final int refreshMinutes = appContext.getIntPref("prefAutoUpdateRefreshMinutes", 10);
		final DateTime currentTime = new DateTime();
		final DateTime nextTime = appContext.alignToRefreshInterval(currentTime);
		// If the check on the aligned time is true, refreshMinutes is added to it; otherwise the
		// aligned time is used as is.
		final DateTime finalNextTime = nextTime.k(currentTime) ? nextTime.N(refreshMinutes) : nextTime;
		// The cast applies to the difference before the division by 1000.
		final int delay = (int) (finalNextTime.d() - currentTime.d()) / 1000;

		appContext.logInfo("Auto Updater", "Reschedule for " + finalNextTime);

		final WorkRequest workRequest = new WorkRequestBuilder(AutoUpdateWorker.class).d(delay, TimeUnit.SECONDS).a("AutoUpdateWorker").b();

		// Enqueued under the unique name "AutoUpdate"; the same name is used on every reschedule.
		e_2.j(appContext).c("AutoUpdate", 1, workRequest);
	}

}
