/*
 * Background job that draws a column's graph into a PNG in the app cache directory, optionally
 * rebuilds that column's data cache, and then announces that the graph is ready. The constructor
 * reads every setting from the Bundle. buildParams places each job in one shared group, keyed by
 * filename. onAdded logs the queueing and posts a loading event. onRun decides whether the cached
 * image is stale, calls saveGraph to render and write it, rebuilds ColumnCache unless the graph is
 * for the dashboard, and posts a ready event carrying the same Bundle. The last rendered width and
 * height are stored in shared preferences and reused when a request arrives without dimensions.
 */
package graph.job;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import app.byo.Column;
import app.energy.AppDatabase;
import app.graph.GraphBitmap;
import app.graph2.ColumnCache;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.SummaryPeriod;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import graph.GraphLoadingEvent;
import graph.GraphReadyEvent;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class GraphJob extends Job {
	private final Bundle args;
	private final String filename;
	private final boolean forDashboard;
	private final Boolean forceRegen;
	private final ChartInterval drillPeriodType;
	private final SummaryPeriod dayGroupType;
	private final DateTime dateFrom;
	private final DateTime dateTo;
	/**
	 * Not final because onRun can replace a zero width or height with a stored or measured size.
	 */
	private int height;
	private int width;

	public GraphJob(Bundle args, int jobId) {
		// The params come from a static helper because super must be the constructor's first
		// statement, before any field is set.
		super(buildParams(args, jobId));

		this.args = args;

		// A missing key yields 0, which onRun treats as "no dimensions".
		this.width = args.getInt("arg_graph_width");
		this.height = args.getInt("arg_graph_height");
		this.filename = args.getString("arg_graph_filename");


		// A missing key yields 0, which becomes the epoch.
		this.dateFrom = new DateTime(args.getLong("arg_date_from_milis"));
		this.dateTo = new DateTime(args.getLong("arg_date_to_milis"));
		this.dayGroupType = SummaryPeriod.fromOrdinal(args.getInt("arg_daygroup_type"));
		this.drillPeriodType = ChartInterval.fromOrdinal(args.getInt("arg_drillperiod_type"));
		this.forceRegen = args.getBoolean("arg_force_regen", false);
		this.forDashboard = args.getBoolean("arg_is_for_dashboard", false);
	}

	private static Params buildParams(Bundle args, int jobId) {
		Params params;
		params = new Params(jobId);
		// Every graph job shares this group, so the queue runs them one after another rather than
		// in parallel.
		params.groupBy("GRAPHING");
		// Requests for the same output file collapse into one queued job instead of rendering that
		// file repeatedly.
		params.singleInstanceBy(args.getString("arg_graph_filename"));
		return params;
	}

	private void saveGraph(Column column) {

		// Take image
		Bitmap bitmap = null;
		Bitmap bitmap2 = null;

		GraphBitmap gb = new GraphBitmap(column.getId(),
				width, height,
				dateFrom, dateTo, dayGroupType,
				forDashboard
		);
		bitmap = gb.getBitmap();

		// The RGB_565 copy drops the alpha channel and uses two bytes per pixel, so the saved PNG
		// has no transparency.
		bitmap2 = bitmap.copy(Bitmap.Config.RGB_565, false);

		try {

			final File directory = ApplicationContext.getInstance().getCacheDirectory();
			final File file = new File(directory, filename);

			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			boolean written = bitmap2.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			fos.flush();
			// compress reports failure by returning false; throwing here sends that case through
			// the same logging and rethrow path as I/O errors.
			if (!written) {
				throw new IOException("failed to save");
			}

			// The cache is trimmed only after a successful write.
			ApplicationContext.getInstance().trimCacheDir();

		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("saveToInternalStorage()", e.getMessage());
			} else {
				Log.e("saveToInternalStorage()", "failed to save");
			}
			// onRun catches this, so a failed save still lets the data-list step and the ready
			// event run.
			throw new RuntimeException(e);
		} finally {
			// Both bitmaps are released even after a failed write.
			bitmap2.recycle();

			bitmap.recycle();
		}
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {

	}

	@Override
	public void onAdded() {

		// Any failure in the lookup or logging is swallowed. In that case the loading event is
		// simply not posted, but queueing goes ahead.
		final AppDatabase database = new AppDatabase(ApplicationContext.getInstance());

		try {
			final Column column = database.getContext().getColumnRepository().getOrCreate(args.getLong("arg_column_id"));

			ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "Queued " + column.getId() + "_" + dayGroupType.ordinal() + "_" + drillPeriodType.ordinal(), "");

			EventBus.getDefault().post(new GraphLoadingEvent(args));

		} catch (Exception ignored) {

		}

	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int failureCount, int maxRunCount) {
		return null;
	}

	@Override
	public void onRun() {

		boolean genBitmap = false;
		boolean genDataList = false;

		final AppDatabase database = new AppDatabase(ApplicationContext.getInstance());

		final Column column = database.getContext().getColumnRepository().getOrCreate(args.getLong("arg_column_id"));

		ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "Start " + column.getId() + "_" + dayGroupType.ordinal() + "_" + drillPeriodType.ordinal(), "");

		final File directory = ApplicationContext.getInstance().getCacheDirectory();
		final File file = new File(directory, filename);


		// With no cached file, both outputs are regenerated unless a dimension is zero. The
		// preference fallback applies only when a file already exists, so in this case nothing is
		// drawn.
		if (!file.exists()) {
			genBitmap = true;
			genDataList = true;
			if (width == 0 || height == 0) {
				ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "Nup ... no dimens", "");
				genBitmap = false;
				genDataList = false;
			} else {
				ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "Yep ... Not Found", "");
			}
		} else {

			long ms = file.lastModified();
			final Date fileGenerationDate = new Date(ms);


			final Date columnMaxDataDate = column.row.scheme.getLastFetchTime(column.getColumnType(), dateFrom, dateTo);


			// Read only the dimensions of the existing image
			final String imageFilename = filename;
			final String filePath = ApplicationContext.getInstance().getCacheDirectory() + "/" + imageFilename;

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the image header is read, to get its size without allocating pixels; if
			// decoding fails, outWidth and outHeight are -1, which then counts as a size change.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			Integer currentHeight = options.outHeight;
			Integer currentWidth = options.outWidth;


			// Other column types keep the epoch, which a real file timestamp is never before, so
			// the preferences check cannot fire for them.
			Date prefsDate = new Date(0);
			switch (column.getColumnType()) {
				case INTRADAY:
					prefsDate = new Date(ApplicationContext.getInstance().prefs.getLong("prefIntraday_Date", 0));
					break;
				case DAILY:
					prefsDate = new Date(ApplicationContext.getInstance().prefs.getLong("prefDaily_Date", 0));
					break;
				case DAYGROUP:
					prefsDate = new Date(ApplicationContext.getInstance().prefs.getLong("prefDayGroup_Date", 0));
					break;
			}


			final Date columnRegenerationDate = column.getRegenerationTime();

			// The first matching reason wins and is the only one logged. For example, a file
			// written at 10:00 with a regeneration time of 11:00 logs "Regen TS". Timestamp
			// reasons refresh both outputs, but a size change redraws only the bitmap.
			if (forceRegen) {
				genBitmap = true;
				genDataList = true;
				ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "Yep ... Forced", "");
			} else if (fileGenerationDate.before(columnRegenerationDate)) {
				genBitmap = true;
				genDataList = true;
				ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "Yep ... Regen TS", "");
			} else if (fileGenerationDate.before(columnMaxDataDate)) {
				genBitmap = true;
				genDataList = true;
				ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "Yep ... MaxData TS", "");
			} else if (fileGenerationDate.before(prefsDate)) {
				genBitmap = true;
				genDataList = true;
				ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "Yep ... Prefs TS", "");
			} else if (currentHeight.compareTo(height) != 0 || currentWidth.compareTo(width) != 0) {
				genBitmap = true;
				ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "Yep ... Size Change", "");
			}

			if (genBitmap) {
				// With a zero width the size check always fires, so the size comes from the stored
				// preference, or from the existing file's own dimensions. For example, args of 0x0
				// with stored 800x400 render at 800x400. The values are written back into args so
				// the ready event carries them.
				if (width == 0 || height == 0) {
					width = ApplicationContext.getInstance().getIntPref("prefGraphing_Width", currentWidth);
					height = ApplicationContext.getInstance().getIntPref("prefGraphing_Height", currentHeight);

					args.putInt("arg_graph_height", height);
					args.putInt("arg_graph_width", width);
				}
			}

		}

		if (genBitmap) {
			try {
				saveGraph(column);
				ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "Bitmap Generated", "");
				// Reached only when saveGraph did not throw; it records the size for later
				// requests that lack dimensions.
				SharedPreferences.Editor ed = ApplicationContext.getInstance().prefs.edit();
				ed.putInt("prefGraphing_Width", width);
				ed.putInt("prefGraphing_Height", height);
				ed.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "Bitmap Regen not needed", "");
		}

		if (genDataList) {

			// Dashboard graphs never rebuild the cache, even when their data is stale.
			if (!forDashboard) {
				ColumnCache proj = new ColumnCache(
						ApplicationContext.getInstance(),
						column,
						new DateTime(dateFrom),
						new DateTime(dateTo),
						dayGroupType,
						drillPeriodType
				);
				proj.rebuild();

				ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "DataList Generated", "");

			} else {
				ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "DataList Regen not needed", "");
			}

		} else {
			ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "DataList Regen not needed", "");
		}

		// Posted on every run that gets this far, whether or not anything was regenerated or the
		// save failed.
		EventBus.getDefault().post(new GraphReadyEvent(args));

		ApplicationContext.getInstance().getLogger().insertLog(database, "Graph Job", "End", "");

	}
}
