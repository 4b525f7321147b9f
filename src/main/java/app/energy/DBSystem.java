/*
 * Keeps an in-memory copy of one monitored system's (or team's) row from the system table and
 * drives its data refresh. The constructors either load an existing row through loadValues or
 * fetch details through IxlaViaApi and insert a new row. The field getters and setters then work
 * on the shared values map, which reaches the system table only through insertRow or save.
 * runUpdate is the refresh entry point: it decides whether an update is due, then runs
 * updateSystem, fetchDays and updateIntraday once with cachingOnly true and again with cachingOnly
 * false inside a database transaction. The rest of the class queries the daily and intraday tables
 * for totals, maxima and date bounds, and derives energy estimates from the comma-separated
 * estimates field.
 */
package app.energy;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import au.id.mcdonalds.ixlavia.workmanager.SystemDaysRangeWorker;

import app.ixlavia.api.HttpClient;
import app.ixlavia.api.IxlaViaApi;
import batches.SystemBatch;
import app.byo.ByoScheme;
import app.byo.SeriesType;
import events.RefreshEndedEvent;
import events.RefreshStartedEvent;
import app.graph2.SiNumberFormat;
import app.model.TimedRecord;
import app.view.OrientationLockTask;

import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@SuppressLint("SimpleDateFormat")
public class DBSystem {
  /**
   * Maps column names to string values for this system's row. loadValues fills it, the setters and
   * putValue change it, and save or insertRow write it back. Flag columns hold the strings TRUE
   * and FALSE.
   */
  private final ContentValues values = new ContentValues();
  ApplicationContext appContext;
  /**
   * The _id of the row in the system table. It stays null until a row is loaded or inserted, and
   * it is the fk_system_rowid used in the daily, intraday and tariff queries.
   */
  private Long rowId = null;
  private final AppDatabase dbHandle;
  /**
   * Built on the first getMaxValues call and kept for the life of this object.
   */
  private ContentValues maxValues = null;
  /**
   * Cached by getCompareTariff; clearTimeSet resets it to null so the next call reads
   * system_tariffs again.
   */
  private Tariff compareTariff = null;
  /**
   * Built on the first getTimeSet call and replaced by setTimeSetId.
   */
  private Timeset timeSet;

  /**
   * Looks up the systemId stored on the given row, then loadValues reloads the whole row by that
   * systemId and sets rowId from it. If no row matches, reading the column fails, and the cursor
   * is closed before the error is rethrown.
   */
  public DBSystem(final AppDatabase dbHandle, final Long rowId) {
    this.dbHandle = dbHandle;
    this.appContext = dbHandle.getContext();
    this.rowId = rowId;

    final Cursor cursor = dbHandle.getDatabase().rawQuery("select * from system where _id = ?", new String[]{String.valueOf(this.rowId)});
    try {
      cursor.moveToFirst();
      values.put("systemId", cursor.getString(cursor.getColumnIndexOrThrow("systemId")));
    } catch (final Throwable e) {
      try {
        cursor.close();
      } catch (final Throwable ignore) {
      }
      throw e;
    }
    cursor.close();

    loadValues();
  }

  /**
   * Only systemId is set before ensureInDb, so isTeam() is false here. A missing row is therefore
   * created from fetchSystemInfo, and an existing row is loaded instead.
   */
  public DBSystem(final AppDatabase dbHandle, final String systemId) throws IOException {
    this.dbHandle = dbHandle;
    this.appContext = dbHandle.getContext();
    values.put("systemId", systemId);
    ensureInDb();
  }

  /**
   * Builds a system from its id and key with explicit sample and team flags, fetches its details,
   * and writes a row only when ensureInDB is true.
   */
  public DBSystem(final AppDatabase dbHandle, final String systemId, final String key, final Boolean ensureInDB,final Boolean isSampleSystem,final Boolean isTeamSystem) throws IOException {
    this.dbHandle = dbHandle;
    this.appContext = dbHandle.getContext();
    values.put("systemId", systemId);
    values.put("requestingSystemId", "");
    values.put("key", key);
    if (isSampleSystem) {
      values.put("isSampleSystem", "TRUE");
    } else {
      values.put("isSampleSystem", "FALSE");
    }
    if (isTeamSystem) {
      values.put("isTeam", "TRUE");
    } else {
      values.put("isTeam", "FALSE");
    }

    // The system or team details are fetched from IxlaViaApi before the row is written, so the
    // new row holds the fetched values.
    if (isTeam()) {
      IxlaViaApi.fetchTeamInfo(this, false, new HttpClient());
    } else {
      IxlaViaApi.fetchSystemInfo(this, false, new HttpClient());
    }
    // When rowId is still null a row is inserted, otherwise the existing row is updated.
    // ensureInDb then finds that row and reloads values from it through loadValues.
    if (ensureInDB) {
      if (rowId == null) {
        insertRow();
      } else {
        save();
      }
      ensureInDb();
    }
  }
  /**
   * Same as the six-argument constructor but without the flags. isTeam is never put, so isTeam()
   * returns false and system, not team, details are fetched.
   */
  public DBSystem(final AppDatabase dbHandle, final String systemId, final String key, final Boolean ensureInDB) throws IOException {
    this.dbHandle = dbHandle;
    this.appContext = dbHandle.getContext();
    values.put("systemId", systemId);
    values.put("requestingSystemId", "");
    values.put("key", key);

    if (isTeam()) {
      IxlaViaApi.fetchTeamInfo(this, false, new HttpClient());
    } else {
      IxlaViaApi.fetchSystemInfo(this, false, new HttpClient());
    }
    if (ensureInDB) {
      if (rowId == null) {
        insertRow();
      } else {
        save();
      }
      ensureInDb();
    }
  }

  /**
   * Behaves like the four-argument form with ensureInDB always true.
   */
  public DBSystem(final AppDatabase dbHandle, final String systemId, final String key) throws IOException {
    this.dbHandle = dbHandle;
    this.appContext = dbHandle.getContext();
    values.put("systemId", systemId);
    values.put("requestingSystemId", "");
    values.put("key", key);

    if (isTeam()) {
      IxlaViaApi.fetchTeamInfo(this, false, new HttpClient());
    } else {
      IxlaViaApi.fetchSystemInfo(this, false, new HttpClient());
    }

    if (rowId == null) {
      insertRow();
    } else {
      save();
    }

    ensureInDb();
  }

  /**
   * Inserts values as a new system row and keeps the returned _id. SQLiteDatabase.insert returns
   * -1 on failure, and that -1 then becomes rowId.
   */
  private void insertRow() {
    rowId = dbHandle.getDatabase().insert("system", null, values);
  }

  //---------------------------------------------------------------------------------------------------------------------------------------------------------------
  private void deleteCacheFiles() {
    // Deletes only plain files in the cache directory that FileNameFilter accepts for this system;
    // directories are left alone.
    for (final File f : ApplicationContext.getInstance().getCacheDirectory().listFiles(new FileNameFilter(this))) {
      if (f.isFile()) f.delete();
    }
  }

  //---------------------------------------------------------------------------------------------------------------------------------------------------------------
  private void updateIntraday(final DateTime fetchDate, final boolean cachingOnly, final boolean deleteIntraday, final HttpClient httpClient, final String threadName) throws IOException, ParseException {
    // Refreshes intraday readings for fetchDate and for the day before it, and does nothing for
    // systems flagged noLiveData. With cachingOnly, the current day is always fetched into the
    // cache and yesterday only when stale. Otherwise deleteIntraday clears and refetches the day,
    // a current day is refetched on every run, and a past day only when stale.
    DailyEnergy yesterdayDailyEnergy;

    appContext.logConditional(threadName, "do_intraday", false);

    if (!isNoLiveData()) {
      // fetch intraday fetchDate

      final DailyEnergy dailyEnergy = new DailyEnergy(this, fetchDate.toDate(), false);

      // fetch yesterdays

      yesterdayDailyEnergy = new DailyEnergy(this, fetchDate.minusDays(1).toDate(), false);

      // The caching branch fetches without clearing anything and lets errors propagate to the
      // caller.
      if (cachingOnly) {
        appContext.logConditional(threadName, "caching intraday_update", false);
        // update cache only
        dailyEnergy.fetchIntraday(true, httpClient, true);

        if (yesterdayDailyEnergy.isStaleIntraday()) {
          appContext.logConditional(threadName, "caching yesterday_intraday_update", false);
          yesterdayDailyEnergy.fetchIntraday(true, httpClient, true);
        }
      } else {

        // Clearing happens before the fetch, so the day's intraday rows are replaced, not merged.
        if (deleteIntraday) {
          appContext.logConditional(threadName, "delete_intraday", false);
          dailyEnergy.clearIntradays();
          appContext.logConditional(threadName, "intraday_update", false);
          dailyEnergy.fetchIntraday(false, httpClient, true);

          if (yesterdayDailyEnergy.isStaleIntraday()) {
            // A failed fetch of the previous day is logged and swallowed, so the current day's
            // update still completes.
            try {
              appContext.logConditional(threadName, "yesterday_intraday_update", false);
              yesterdayDailyEnergy.fetchIntraday(false, httpClient, true);
            } catch (final Exception e) {
              appContext.logError(threadName, "couldn't fetch yesterday", e);
            }
          }
        } else {

          if (dailyEnergy.isToday()) {

            appContext.logConditional(threadName, "intraday_update", false);
            dailyEnergy.fetchIntraday(false, httpClient, true);

            if (yesterdayDailyEnergy.isStaleIntraday()) {
              appContext.logConditional(threadName, "yesterday_intraday_update", false);
              try {
                yesterdayDailyEnergy.fetchIntraday(false, httpClient, true);
              } catch (final Exception e) {
                appContext.logError(threadName, "couldn't fetch yesterday", e);
              }
            }
          } else {

            // For a past day with no deleteIntraday request, a non-stale day is left untouched and
            // yesterday is not checked.
            if (dailyEnergy.isStaleIntraday()) {
              // fetch intraday only when stale

              appContext.logConditional(threadName, "intraday_update", false);
              dailyEnergy.fetchIntraday(false, httpClient, true);
            }
          }
        }
      }
    }
  }

  //---------------------------------------------------------------------------------------------------------------------------------------------------------------
  private void updateSystem(final boolean cachingOnly, final HttpClient httpClient, final String threadName) throws IOException {
    // Refetches system or team details at most once per 60 minutes, measured from fetchTS.
    // Example: a last fetch 45 minutes ago gives elapsed 45, so the call is skipped; 60 or more,
    // or a null getLastFetchDate, runs it.
    long elapsed;
    boolean doit;

    if (getLastFetchDate() == null) {
      doit = true;
    } else {
      // Milliseconds since the last fetch, which the next line turns into whole minutes. Integer
      // division truncates, so 59 minutes 59 seconds counts as 59.
      elapsed = Calendar.getInstance().getTime().getTime() - getLastFetchDate().getTime();
      elapsed = elapsed / (60L * 1000L);
      doit = elapsed >= 60L;
    }

    if (doit) {
      appContext.logConditional(threadName, "do_system - cacheOnly=" + cachingOnly, false);

      if (isTeam()) {
        IxlaViaApi.fetchTeamInfo(this, cachingOnly, httpClient);
      } else {
        IxlaViaApi.fetchSystemInfo(this, cachingOnly, httpClient);
      }

      // The caching pass only fills the cache; the row is written on the later pass with
      // cachingOnly false.
      if (!cachingOnly) {
        save();
      }
    } else {
      appContext.logConditional(threadName, "do_system - not due", false);
    }
  }

  /**
   * Raw comma-separated estimates. The month methods index entries 0 to 11, and the day and
   * next-year methods index entries 12 to 23.
   */
  private String getEstimatesCsv() {
    return values.getAsString("FIELD_ESTIMATES_CSV");
  }

  //---------------------------------------------------------------------------------------------------------------------------------------------------------------
  private void loadValues() {
    // Reloads each listed column of the row matching systemId into values and sets rowId from its
    // _id, so in-memory edits not yet saved are overwritten. getColumnIndexOrThrow makes a missing
    // column fail the whole load, and the cursor is closed on both paths.
    final Cursor cursor = dbHandle.getDatabase().rawQuery("select * from system where systemId = ?", new String[]{String.valueOf(getSystemId())});
    try {
      // If several rows share the systemId, only the first one returned is read.
      cursor.moveToFirst();

      rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

      String s;

      // standard fields
      s = cursor.getString(cursor.getColumnIndexOrThrow("systemId"));
      values.put("systemId", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("key"));
      values.put("key", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("requestingSystemId"));
      values.put("requestingSystemId", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("name"));
      values.put("name", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("customName"));
      values.put("customName", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("location"));
      values.put("location", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("timezoneid"));
      values.put("timezoneid", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("orientation"));
      values.put("orientation", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("orientation2"));
      values.put("orientation2", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("size"));
      values.put("size", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("panelNumber"));
      values.put("panelNumber", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("panelNumber2"));
      values.put("panelNumber2", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("panelPower"));
      values.put("panelPower", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("panelPower2"));
      values.put("panelPower2", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("panelBrand"));
      values.put("panelBrand", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("inverterNumber"));
      values.put("inverterNumber", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("inverterPower"));
      values.put("inverterPower", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("inverterBrand"));
      values.put("inverterBrand", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("arrayTilt"));
      values.put("arrayTilt", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("arrayTilt2"));
      values.put("arrayTilt2", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("shade"));
      values.put("shade", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("installDate"));
      values.put("installDate", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("exportTariff"));
      values.put("exportTariff", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("latitude"));
      values.put("latitude", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("longitude"));
      values.put("longitude", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("statusInterval"));
      values.put("statusInterval", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("isDefault"));
      values.put("isDefault", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("isIxlaviaSupporter"));
      values.put("isIxlaviaSupporter", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("isTeamMember"));
      values.put("isTeamMember", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("noLiveData"));
      values.put("noLiveData", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("noConsumptionData"));
      values.put("noConsumptionData", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("useInstantPower"));
      values.put("useInstantPower", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("fetchTS"));
      values.put("fetchTS", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("daily_fetchTS"));
      values.put("daily_fetchTS", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("widget_fetchTS"));
      values.put("widget_fetchTS", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("autoUpdate"));
      values.put("autoUpdate", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("isSampleSystem"));
      values.put("isSampleSystem", s);

      // custom fields
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_ALERT_ALL"));
      values.put("FIELD_ALERT_ALL", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_EXTENDED_VALUE1_LABEL"));
      values.put("FIELD_EXTENDED_VALUE1_LABEL", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_EXTENDED_VALUE1_UNIT"));
      values.put("FIELD_EXTENDED_VALUE1_UNIT", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_EXTENDED_VALUE2_LABEL"));
      values.put("FIELD_EXTENDED_VALUE2_LABEL", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_EXTENDED_VALUE2_UNIT"));
      values.put("FIELD_EXTENDED_VALUE2_UNIT", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_EXTENDED_VALUE3_LABEL"));
      values.put("FIELD_EXTENDED_VALUE3_LABEL", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_EXTENDED_VALUE3_UNIT"));
      values.put("FIELD_EXTENDED_VALUE3_UNIT", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_EXTENDED_VALUE4_LABEL"));
      values.put("FIELD_EXTENDED_VALUE4_LABEL", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_EXTENDED_VALUE4_UNIT"));
      values.put("FIELD_EXTENDED_VALUE4_UNIT", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_EXTENDED_VALUE5_LABEL"));
      values.put("FIELD_EXTENDED_VALUE5_LABEL", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_EXTENDED_VALUE5_UNIT"));
      values.put("FIELD_EXTENDED_VALUE5_UNIT", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_EXTENDED_VALUE6_LABEL"));
      values.put("FIELD_EXTENDED_VALUE6_LABEL", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_EXTENDED_VALUE6_UNIT"));
      values.put("FIELD_EXTENDED_VALUE6_UNIT", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_ESTIMATES_CSV"));
      values.put("FIELD_ESTIMATES_CSV", s);

      // team fields
      s = cursor.getString(cursor.getColumnIndexOrThrow("isTeam"));
      values.put("isTeam", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("teamType"));
      values.put("teamType", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("teamOutputs"));
      values.put("teamOutputs", s);
      s = cursor.getString(cursor.getColumnIndexOrThrow("teamDescription"));
      values.put("teamDescription", s);

      // foreign key fields
      s = cursor.getString(cursor.getColumnIndexOrThrow("fk_timeset_guid"));
      values.put("fk_timeset_guid", s);

      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_INTR_GEN_CEILING"));
      values.put("FIELD_INTR_GEN_CEILING", s);

      s = cursor.getString(cursor.getColumnIndexOrThrow("FIELD_INTR_CON_CEILING"));
      values.put("FIELD_INTR_CON_CEILING", s);

    } catch (final Throwable e) {
      try {
        cursor.close();
      } catch (final Throwable ignore) {
      }
      throw e;
    }
    cursor.close();
  }

  /**
   * Uses the custom label when it is set and non-empty, otherwise the value2 string resource. The
   * other getValueNLabel methods follow the same rule.
   */
  public String getValue2Label() {
    String value = values.getAsString("FIELD_EXTENDED_VALUE2_LABEL");
    if (value == null) {
      value = "";
    }
    if (value.length() > 0) return value;

    return dbHandle.getContext().getString(R.string.value2);
  }

  //---------------------------------------------------------------------------------------------------------------------------------------------------------------
  /**
   * Deletes the stored daily and intraday history and fetches it again, from the install date
   * for teams and over the {@link SystemBatch} range otherwise.
   *
   * @param lock OrientationLockTask
   * @throws IOException Generic IO Error
   */
  public void resetHistory(final OrientationLockTask lock) throws IOException {

    // Both tables are emptied before any refetch is scheduled, so days outside the refetched range
    // are not restored.
    dbHandle.getDatabase().delete("daily", "fk_system_rowid = ?", new String[]{rowId.toString()});
    dbHandle.getDatabase().delete("intraday", "fk_system_rowid = ?", new String[]{rowId.toString()});

    if (isTeam()) {
      // getInstallDate returns null when installDate is missing or unparsable, and Joda treats a
      // null instant as now, so the range then shrinks to about today.
      final DateTime installDate = new DateTime(getInstallDate());
      final DateTime today = new DateTime();
      scheduleDayFetch(installDate.toDate(), today.toDate(), lock);
    } else {
      final SystemBatch systemBatch = new SystemBatch(this);
      systemBatch.load();

      scheduleDayFetch(systemBatch.getStartDate(), systemBatch.getEndDate(), lock);
    }

    deleteCacheFiles();
  }

  public String getValue3Label() {
    String value = values.getAsString("FIELD_EXTENDED_VALUE3_LABEL");
    if (value == null) {
      value = "";
    }
    if (value.length() > 0) return value;

    return dbHandle.getContext().getString(R.string.value3);
  }

  /**
   * Called By {@link #resetHistory(OrientationLockTask) resetHistory()}.
   * Fetches the daily outputs in blocks from endDate back to startDate and hands the range
   * over to {@link SystemDaysRangeWorker} once the client's remaining request count drops below 20.
   */
  public void scheduleDayFetch(final Date startDate, final Date endDate, final OrientationLockTask lock) {
    // Works like fetchDays, but the progress dialog is updated per block and the remaining range
    // can be handed to a background worker.
    final HttpClient httpClient = new HttpClient();
    final SimpleDateFormat yyyymmdd_fmt = new SimpleDateFormat("yyyyMMdd");
    // Copied before the loop because the stale-marking window after the loop starts here.
    final Date fetchStartDate = (Date) startDate.clone();
    Date fetchEndDate = (Date) endDate.clone();
    final Calendar calendar = Calendar.getInstance();
    calendar.setTime(fetchEndDate);
    // Block length in days: 50, or 150 when isIxlaviaSupporter() is true.
    int fetchPeriodDays = 50;
    boolean covered = false;
    if  (isIxlaviaSupporter()) {
      fetchPeriodDays = 150;
    }


    // Whole days between the two dates, in milliseconds divided by 86,400,000 and truncated, used
    // only as the progress maximum.
    final int numDaysToFetch = (int) ((endDate.getTime() - startDate.getTime()) / (24 * 60 * 60 * 1000));
    ProgressDialog progressDialog = null;
    if (lock != null) {
      progressDialog = lock.createDialog();
      progressDialog.setMax(numDaysToFetch);
      progressDialog.setProgress(0);
    }
    int progress = 0;

    // Blocks run backwards from endDate. Example with 50-day blocks: the first block covers
    // endDate-49 to endDate, then the calendar steps back one more day, so the next block ends at
    // endDate-50. The last block is not trimmed to startDate and can reach further back.
    while (startDate.before(fetchEndDate) && !covered) {
      final Date fetchEnd = calendar.getTime();
      calendar.add(Calendar.DATE, -1 * fetchPeriodDays + 1);
      final Date fetchStart = calendar.getTime();
      IxlaViaApi.fetchOutputs(this, yyyymmdd_fmt.format(fetchStart), yyyymmdd_fmt.format(fetchEnd), false, httpClient);

      // When fewer than 20 requests remain, the rest of the range (startDate up to this block's
      // end) is handed to SystemDaysRangeWorker with a 60-minute delay, and this loop stops.
      if (httpClient.rateLimitRemaining < 20) {
        final Data.Builder builder = new Data.Builder();
        builder.putString("ARG_SYSTEM_ID_STRING", getSystemId());
        builder.putLong("ARG_START_DATE_MILLIS_LONG", (new DateTime(startDate)).getMillis());
        // The handed-over range ends at this block's end, so it includes the block just fetched.
        builder.putLong("ARG_END_DATE_MILLIS_LONG", (new DateTime(fetchEnd)).getMillis());
        final Data data = builder.build();

        final OneTimeWorkRequest request = (new OneTimeWorkRequest.Builder(SystemDaysRangeWorker.class))
                .setInitialDelay(60L, TimeUnit.MINUTES)
                .setInputData(data)
                .addTag("DBSystem")
                .build();

        WorkManager.getInstance(appContext).enqueue(request);
        // Setting covered ends the loop after this iteration's progress and pause, leaving the
        // rest to the worker.
        covered = true;
      }
      if (lock != null) {
        // The progress moves by a whole block each time, whatever the block's actual overlap with
        // the range.
        progressDialog = lock.createDialog();
        progressDialog.setMax(numDaysToFetch);
        progress += fetchPeriodDays;
        progressDialog.setProgress(progress);
      }

      // The next block ends on the day before this block's first day.
      calendar.add(Calendar.DATE, -1);
      fetchEndDate = calendar.getTime();

      try {
        // A one-second pause between blocks spaces out the requests.
        Thread.sleep(1000);
      } catch (final InterruptedException ignore) {
      }
    }

    // The stale window below starts at the original startDate, not at the earliest day a block
    // reached.
    final Date start = (Date) fetchStartDate.clone();

    calendar.setTime(endDate);
    calendar.add(Calendar.DATE, 30);

    // mark the 30 day averages of the affected days as stale
    final Date end = calendar.getTime();
    final SimpleDateFormat ymd_fmt = new SimpleDateFormat("yyyyMMdd");
    final ContentValues values = new ContentValues();
    values.put("is30DayAvgStale", "TRUE");

    // Dates are stored as yyyyMMdd text, which sorts like the dates themselves, so >= and <= work
    // as string comparisons.
    dbHandle.getDatabase().update("daily", values, ""
                    + "      fk_system_rowid = ? "
                    + "  and date >= ? "
                    + "  and date <= ? ",
            new String[]{String.valueOf(rowId), ymd_fmt.format(start), ymd_fmt.format(end)});

  }

  public String getValue4Label() {
    String value = values.getAsString("FIELD_EXTENDED_VALUE4_LABEL");
    if (value == null) {
      value = "";
    }
    if (value.length() > 0) return value;
    return dbHandle.getContext().getString(R.string.value4);
  }

  public String getRequestingSystemId() {
    return values.getAsString("requestingSystemId");
  }

  public String getValue5Label() {
    String value = values.getAsString("FIELD_EXTENDED_VALUE5_LABEL");
    if (value == null) {
      value = "";
    }
    if (value.length() > 0) return value;
    return dbHandle.getContext().getString(R.string.value5);
  }

  public String getKey() {
    return values.getAsString("key");
  }

  public String getValue6Label() {
    String value = values.getAsString("FIELD_EXTENDED_VALUE6_LABEL");
    if (value == null) {
      value = "";
    }
    if (value.length() > 0) return value;
    return dbHandle.getContext().getString(R.string.value6);
  }

  public String getSystemId() {
    return values.getAsString("systemId");
  }

  /**
   * Parses fetchTS as yyyyMMdd HH:mm:ss and returns null when that fails with a ParseException.
   */
  Date getLastFetchDate() {
    Date date = null;
    @SuppressLint("SimpleDateFormat") final SimpleDateFormat yyyymmddhhmmss_fmt = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    try {
      date = yyyymmddhhmmss_fmt.parse(values.getAsString("fetchTS"));
    } catch (final ParseException e) {
      e.printStackTrace();
    }
    return date;
  }

  public Long getRowId() {
    return rowId;
  }

  /**
   * Each bundle value is the largest single-period figure, not a sum. With monthly consumption of
   * 12000 and 15000, DGROUP_CON_TOTAL is 15.0. Ordinals other than 1, 2 and 3 leave the list empty
   * and all six values at 0, as does a failed lookup.
   */
  public Bundle getTotals(final SummaryPeriod period, final LocalDate start, final LocalDate end) {

    List<EnergyPeriodStats> list = new ArrayList<>();

    try {
      switch (period.ordinal()) {
        case 1:
          // weekly
          list = getWeeks(start.toDate(), end.toDate());
          break;
        case 2:
          // monthly
          list = getMonths(start.toDate(), end.toDate());
          break;
        case 3:
          // yearly
          list = getYears(start.toDate(), end.toDate());
          break;
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }

    float con_total = 0;
    float gen_total = 0;
    float con_high = 0;
    float gen_high = 0;
    float net_energy_tot = 0;
    float net_value = 0;

    for (final EnergyPeriodStats energyPeriodStats : list) {
      // totals
      if (con_total < energyPeriodStats.energyConsumed / 1000.0F) {
        con_total = energyPeriodStats.energyConsumed / 1000.0F;
      }
      if (gen_total < energyPeriodStats.energyGenerated / 1000.0F) {
        gen_total = energyPeriodStats.energyGenerated / 1000.0F;
      }

      // highs
      if (con_high < energyPeriodStats.getMaxConsumedKwh()) {
        con_high = energyPeriodStats.getMaxConsumedKwh();
      }
      if (gen_high < energyPeriodStats.getMaxGeneratedKwh()) {
        gen_high = energyPeriodStats.getMaxGeneratedKwh();
      }
      // export/total
      if (net_energy_tot < Math.abs(energyPeriodStats.getExportedKwh())) {
        net_energy_tot = Math.abs(energyPeriodStats.getExportedKwh());
      }
      if (net_energy_tot < Math.abs(energyPeriodStats.getTotalImportKwh())) {
        net_energy_tot = Math.abs(energyPeriodStats.getTotalImportKwh());
      }

      // import
      final float importValue = energyPeriodStats.getValue(SeriesType.DGROUP_IMPORT_VALUE);
      if (net_value < Math.abs(importValue)) net_value = Math.abs(importValue);

      // export
      final float exportValue = energyPeriodStats.getValue(SeriesType.DGROUP_EXP_VALUE);
      if (net_value < Math.abs(exportValue)) net_value = Math.abs(exportValue);

    }

    final Bundle b = new Bundle();
    b.putFloat("DGROUP_CON_TOTAL", con_total);
    b.putFloat("DGROUP_GEN_TOTAL", gen_total);
    b.putFloat("DGROUP_CON_HIGH", con_high);
    b.putFloat("DGROUP_GEN_HIGH", gen_high);
    b.putFloat("DGROUP_NET_ENERGY_TOT", net_energy_tot);
    // Only the money value is divided here; the consumption and generation totals were already
    // divided by 1000 per period above.
    b.putFloat("DGROUP_NET_VALUE", net_value / 1000);
    return b;
  }

  /**
   * Finds the built-in scheme that holds a series bound to this system by walking byoSeries up
   * through byoAxis, byoColumn and byoRow. It returns the first distinct id through the scheme
   * store's getOrCreate.
   */
  public ByoScheme getScheme() {
    final Cursor cursor = dbHandle.getDatabase()
            .rawQuery(" select distinct scheme._id"
                          + " from byoSeries as series "
                          + "    INNER JOIN byoAxis as axis on (axis._id = series.fk_axis_rowid)"
                          + "    INNER JOIN byoColumn as column on (column._id = axis.fk_column_rowid)"
                          + "    INNER JOIN byoRow as row on (row._id = column.fk_row_rowid)"
                          + "    INNER JOIN byoScheme as scheme on (scheme._id = row.fk_scheme_rowid)"
                          + " where series.system_rowid = " + rowId
                          + "   and scheme." + "isBuiltIn" + " = 1" , null);

    cursor.moveToFirst();
    final ByoScheme byoScheme = appContext.getSchemeStore().getOrCreate(cursor.getLong(0));
    cursor.close();
    return byoScheme;
  }

  /**
   * Collects the largest daily and intraday readings between start and end into a bundle. Keys are
   * absent when the range has no rows, because MAX over no rows yields one all-null row, which the
   * isNull check skips.
   */
  public Bundle getRangeTotals(final LocalDate start, final LocalDate end) {

    // saving
    final Tariff importTariff = new Tariff(dbHandle, this, new DateTime());
    // If no compare tariff is returned, the current import tariff is used for both money values.
    Tariff compTariff = getCompareTariff();
    if (compTariff == null) {
      compTariff = importTariff;
    }
    final Tariff compareTariff = compTariff;
    final Bundle bundle = new Bundle();

    // daily
    Cursor cursor = dbHandle.getDatabase()
            .rawQuery("select max(abs(energyGenerated)) "
                              + "     , max(abs(energyConsumption)) "
                              + "     , max(abs(energyExported-energy_import_peak-energy_import_offpeak-energy_import_shoulder-energy_import_highshoulder)) "
                              + "     , max(abs(energy_import_peak+energy_import_offpeak+energy_import_shoulder+energy_import_highshoulder)) "
                              + "from daily "
                              + "where fk_system_rowid = ? "
                              + "and date >= ? "
                              + "and date <= ?",
                    new String[]{
                            String.valueOf(rowId),
                            start.toString("yyyyMMdd"),
                            end.toString("yyyyMMdd")
                    });
    cursor.moveToFirst();
    if (!cursor.isBeforeFirst() && !cursor.isNull(0)) {

      // The INTRA_GEN_TOT and INTRA_CON_TOT keys reuse the daily maxima, and getLong truncates any
      // fractional part.
      bundle.putDouble("INTRA_GEN_TOT", cursor.getLong(0));
      bundle.putDouble("INTRA_CON_TOT", cursor.getLong(1));
      bundle.putDouble("DAILY_GEN_TOT", cursor.getLong(0));
      bundle.putDouble("DAILY_CON_TOT", cursor.getLong(1));
      bundle.putDouble("DAILY_NET_ENERGY_TOT", cursor.getLong(2));

      // The import value takes the largest daily import, divides it by 1000, multiplies it by the
      // peak rate over 100, and adds the daily service charge over 100. Example: 8000 with a rate
      // of 30 and a charge of 100 gives 8 * 0.30 + 1.0 = 3.4.
      float net = cursor.getFloat(3) / 1000;

      net = net * importTariff.getImportRatePeak().floatValue() / 100;

      net = net + importTariff.getDailyService().floatValue() / 100;

      bundle.putDouble("DAILY_IMPORT_VALUE", net);

      net = cursor.getFloat(3) / 1000;

      net = net * compareTariff.getImportRatePeak().floatValue() / 100;

      net = net + compareTariff.getDailyService().floatValue() / 100;

      bundle.putDouble("DAILY_IMPORT_COMPARE_VALUE", net);
    }
    cursor.close();

    //intraday
    cursor = dbHandle.getDatabase()
            .rawQuery("select max(abs(average)) "
                              + "     , max(abs(instant)) "
                              + "     , max(abs(consumeAverage)) "
                              + "     , max(abs(consumeInstant)) "
                              + "     , max(abs(temperature)) "
                              + "     , max(abs(extendedValue1)) "
                              + "     , max(abs(extendedValue2)) "
                              + "     , max(abs(extendedValue3)) "
                              + "     , max(abs(extendedValue4)) "
                              + "     , max(abs(extendedValue5)) "
                              + "     , max(abs(extendedValue6)) "
                              + "     , max(abs(average-consumeAverage)) "
                              + "     , max(abs(energy-consumeTotal)) "
                              + "     , max(abs(valueGenerate)) "
                              + "     , max(abs(valueConsume)) "
                              + "     , max(abs(valueTotal)) "
                              + "from intraday "
                              + "where fk_system_rowid = ? "
                              + "and date >= ? "
                              + "and date <= ?",
                    new String[]{String.valueOf(rowId),
                            start.toDateTimeAtStartOfDay(null).toString("yyyyMMdd HH:mm:ss"),
                            end.toDateTimeAtStartOfDay(null).plusDays(1).minusSeconds(1).toString("yyyyMMdd HH:mm:ss")
                    });
    // The query above spans start at 00:00:00 through end at 23:59:59 as yyyyMMdd HH:mm:ss text,
    // which sorts the same way as the timestamps it encodes.
    cursor.moveToFirst();
    if (!cursor.isBeforeFirst() && !cursor.isNull(0)) {

      // A positive ceiling replaces both the average and the instant maxima. A value of 0, which
      // includes a missing, empty or NaN ceiling, keeps the measured values.
      if (getIntradayGenCeiling() > 0) {
        bundle.putDouble("INTRA_GEN_AVE", getIntradayGenCeiling());
        bundle.putDouble("INTRA_GEN_INST", getIntradayGenCeiling());
      } else {
        bundle.putDouble("INTRA_GEN_AVE", cursor.getLong(0));
        bundle.putDouble("INTRA_GEN_INST", cursor.getLong(1));
      }
      if (getIntradayConsumeCeiling() > 0) {
        bundle.putDouble("INTRA_CON_AVE", getIntradayConsumeCeiling());
        bundle.putDouble("INTRA_CON_INST", getIntradayConsumeCeiling());
      } else {
        bundle.putDouble("INTRA_CON_AVE", cursor.getLong(2));
        bundle.putDouble("INTRA_CON_INST", cursor.getLong(3));
      }
      bundle.putDouble("INTRA_TEMP", cursor.getLong(4));
      bundle.putDouble("INTRA_EXT_1", cursor.getLong(5));
      bundle.putDouble("INTRA_EXT_2", cursor.getLong(6));
      bundle.putDouble("INTRA_EXT_3", cursor.getLong(7));
      bundle.putDouble("INTRA_EXT_4", cursor.getLong(8));
      bundle.putDouble("INTRA_EXT_5", cursor.getLong(9));
      bundle.putDouble("INTRA_EXT_6", cursor.getLong(10));

      bundle.putDouble("INTRA_NET_POWER", cursor.getLong(11));
      bundle.putDouble("INTRA_NET_ENERGY", cursor.getLong(12));

      // The money columns use getDouble, so they keep their fractions, unlike the power and energy
      // columns above.
      bundle.putDouble("INTRA_EXPORT_VALUE", cursor.getDouble(13));
      bundle.putDouble("INTRA_IMPORT_VALUE", cursor.getDouble(14));
      bundle.putDouble("INTRA_TOTAL_VALUE", cursor.getDouble(15));

    }
    cursor.close();
    return bundle;
  }

  /**
   * Changes only the in-memory copy; save must run for the change to reach the table.
   */
  public void putValue(final String fieldName, final String value) {
    values.put(fieldName, value);
  }

  /**
   * All-time maxima over every daily and intraday row of this system, computed on the first call
   * only, so rows added later do not show on this instance. Keys are absent when a table has no
   * rows for the system.
   */
  public ContentValues getMaxValues() {
    if (maxValues == null) {
      maxValues = new ContentValues();

      // daily
      Cursor cursor = dbHandle.getDatabase()
              .rawQuery("select max(abs(energyGenerated)) "
                                + "     , max(abs(energyConsumption)) "
                                + "from daily "
                                + "where fk_system_rowid = ?",
                      new String[]{String.valueOf(rowId)});
      cursor.moveToFirst();
      if (!cursor.isBeforeFirst() && !cursor.isNull(0)) {
        maxValues.put("maxDayGenerationEnergy", cursor.getLong(0));
        maxValues.put("maxDayConsumptionEnergy", cursor.getLong(1));
      }
      cursor.close();

      //intraday
      cursor = dbHandle.getDatabase()
              .rawQuery("select max(abs(average)) "
                                + "     , max(abs(instant)) "
                                + "     , max(abs(consumeAverage)) "
                                + "     , max(abs(consumeInstant)) "
                                + "     , max(abs(temperature)) "
                                + "     , max(abs(extendedValue1)) "
                                + "     , max(abs(extendedValue2)) "
                                + "     , max(abs(extendedValue3)) "
                                + "     , max(abs(extendedValue4)) "
                                + "     , max(abs(extendedValue5)) "
                                + "     , max(abs(extendedValue6)) "
                                + "from intraday "
                                + "where fk_system_rowid = ?",
                      new String[]{String.valueOf(rowId)});
      cursor.moveToFirst();
      if (!cursor.isBeforeFirst() && !cursor.isNull(0)) {

        maxValues.put("maxDayGenerationAverage", cursor.getLong(0));
        maxValues.put("maxDayGenerationInstant", cursor.getLong(1));
        maxValues.put("maxDayConsumptionAverage", cursor.getLong(2));
        maxValues.put("maxDayConsumptionInstant", cursor.getLong(3));
        maxValues.put("maxDayTemperature", cursor.getLong(4));
        maxValues.put("maxDayExtendedValue1", cursor.getLong(5));
        maxValues.put("maxDayExtendedValue2", cursor.getLong(6));
        maxValues.put("maxDayExtendedValue3", cursor.getLong(7));
        maxValues.put("maxDayExtendedValue4", cursor.getLong(8));
        maxValues.put("maxDayExtendedValue5", cursor.getLong(9));
        maxValues.put("maxDayExtendedValue6", cursor.getLong(10));

      }
      cursor.close();
    }
    return maxValues;
  }

  public String getShade() {
    return values.getAsString("shade");
  }

  public String getSize() {
    return values.getAsString("size");
  }

  /**
   * Returns an empty string when installDate is missing or unparsable.
   */
  public String formatInstallDate(final SimpleDateFormat simpleDateFormat) {
    final Date date = getInstallDate();
    if (date == null) return "";
    return simpleDateFormat.format(date);
  }

  public String getSizeWatts() {
    final SiNumberFormat siNumberFormat = new SiNumberFormat();
    // size must hold an integer string. Integer.valueOf throws NumberFormatException for null or
    // other text, and getDescription passes that on.
    return siNumberFormat.format(Integer.valueOf(values.getAsString("size"))) + "W";
  }

  Date getInstallDate() {
    // Returns null when installDate is missing, and also when it does not parse, because the
    // ParseException is ignored.
    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    Date date = null;
    if (values.getAsString("installDate") == null) {
      return null;
    }
    try {
      date = simpleDateFormat.parse(values.getAsString("installDate"));
    } catch (final ParseException ignored) {
    }
    return date;
  }

  public AppDatabase getDbHandle() {
    return dbHandle;
  }

  public Long getIntradayConsumeCeiling() {
    // Null, empty and NaN all mean no ceiling and give 0; any other text must parse as a long.
    final String value = values.getAsString("FIELD_INTR_CON_CEILING");
    if (value == null) {
      return Long.valueOf("0");
    }
    if (value.equals("NaN")) {
      return Long.valueOf("0");
    }
    if (value.equals("")) {
      return Long.valueOf("0");
    }
    return Long.parseLong(value);
  }

  public String getStatusInterval() {
    return values.getAsString("statusInterval");
  }

  public Long getIntradayGenCeiling() {
    final String value = values.getAsString("FIELD_INTR_GEN_CEILING");
    if (value == null) {
      return Long.valueOf("0");
    }
    if (value.equals("NaN")) {
      return Long.valueOf("0");
    }
    if (value.equals("")) {
      return Long.valueOf("0");
    }
    return Long.parseLong(value);
  }

  /**
   * Teams show their type and size; other systems show location, orientation and size. A null part
   * prints as the text null.
   */
  public String getDescription() {

    if (isTeam()) {
      return values.getAsString("teamType") + ", " + getSizeWatts();
    }

    return values.getAsString("location") + ", " + getOrientation() + ", " + getSizeWatts();
  }

  public String getInverterBrand() {
    return values.getAsString("inverterBrand");
  }

  public String getName() {
    // Sample systems always show the sample_system resource instead of the stored name.
    if (isSampleSystem()) {
      return dbHandle.getContext().getString(R.string.sample_system);
    }

    return values.getAsString("name");
  }

  public String getInverterNumber() {
    return values.getAsString("inverterNumber");
  }

  public String getTeamDescription() {
    return values.getAsString("teamDescription");
  }

  public String getInverterPower() {
    return values.getAsString("inverterPower");
  }

  public String getTeamOutputs() {
    return values.getAsString("teamOutputs");
  }

  public Boolean isDefault() {
    try {
      // A missing value makes getAsString return null and equals throw, and the catch turns that
      // into false. The other flag getters use the same pattern.
      return values.getAsString("isDefault").equals("TRUE");
    } catch (final Exception e) {
      return false;
    }
  }

  public String getTeamType() {
    return values.getAsString("teamType");
  }

  public void setDefault(final boolean state) {
    if (state) {
      values.put("isDefault", "TRUE");
    } else {
      values.put("isDefault", "FALSE");
    }
  }

  public Timeset getTimeSet() {
    // A missing fk_timeset_guid is looked up as guid 0.
    if (timeSet == null) {
      String guid = values.getAsString("fk_timeset_guid");
      if (guid == null) {
        guid = "0";
      }

      timeSet = new Timeset(dbHandle, guid);
    }
    return timeSet;
  }

  /**
   * Sample systems never count as supporters. Supporters get 150-day fetch blocks instead of 50 in
   * fetchDays and scheduleDayFetch.
   */
  public Boolean isIxlaviaSupporter() {
    if (isSampleSystem()) {
      return false;
    }

    try {
      return values.getAsString("isIxlaviaSupporter").equals("TRUE");
    } catch (final Exception e) {
      return false;
    }
  }

  public void setTimeSetId(final long timeSetId) {
    // Does nothing when the id already matches the current time set, which getTimeSet builds on
    // demand. Otherwise the new set's guid is stored in values, and save must persist it.
    if (Long.valueOf(timeSetId).equals(getTimeSet().getRowId())) return;
    timeSet = new Timeset(dbHandle, timeSetId);
    final String guid = timeSet.getGuid();
    values.put("fk_timeset_guid", guid);
  }

  public void setIxlaviaSupporter(final boolean state) {
    if (state) {
      values.put("isIxlaviaSupporter", "TRUE");
    } else {
      values.put("isIxlaviaSupporter", "FALSE");
    }
  }

  public TimeZone getTimeZone() {
    final String zone = values.getAsString("timezoneid");
    if (zone == null) {
      // No stored zone falls back to the device default. TimeZone.getTimeZone returns GMT for an
      // id it does not recognise.
      return TimeZone.getDefault();
    }
    return TimeZone.getTimeZone(zone);
  }

  public Boolean isSampleSystem() {

    try {
      return values.getAsString("isSampleSystem").equals("TRUE");
    } catch (final Exception e) {
      return false;
    }
  }

  public boolean save() {
    if (isDefault()) {
      // When this system is the default, the flag is first cleared on every row, and the update
      // below writes TRUE back for this row, so it is left as the only default.
      dbHandle.getDatabase().execSQL("update system set isDefault = ?", new String[]{"FALSE"});
    }
    // Returns true only when exactly one row was updated. A null rowId makes the clause _id=null,
    // which matches no row.
    return dbHandle.getDatabase().update("system", values, "_id=" + rowId, null) == 1;
  }

  public Boolean isTeam() {
    try {
      return values.getAsString("isTeam").equals("TRUE");
    } catch (final Exception e) {
      return false;
    }
  }

  public Boolean usesInstantPower() {
    try {
      return values.getAsString("useInstantPower").equals("TRUE");
    } catch (final Exception e) {
      return false;
    }
  }

  public Boolean isTeamMember() {
    if (isSampleSystem()) {
      return false;
    }
    try {
      return values.getAsString("isTeamMember").equals("TRUE");
    } catch (final Exception e) {
      return false;
    }
  }

  public void setUseInstantPower(final boolean state) {
    if (state) {
      values.put("useInstantPower", "TRUE");
    } else {
      values.put("useInstantPower", "FALSE");
    }
  }

  public void setTeamMember(final boolean state) {
    if (state) {
      values.put("isTeamMember", "TRUE");
    } else {
      values.put("isTeamMember", "FALSE");
    }
  }

  public List<EnergyPeriodStats> getWeeks(final java.util.Date start, final java.util.Date end) {

    final ArrayList<EnergyPeriodStats> result = new ArrayList<>();
    // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 7 minus the current day moves each
    // end forward to the Saturday of its week. A Wednesday (4) moves 3 days, and a Saturday stays
    // put.
    final Calendar calendar1 = Calendar.getInstance();
    final Calendar calendar2 = Calendar.getInstance();
    calendar1.setTime(start);
    /*
     * both ends are moved forward to the next Saturday (day_of_week 7).
     */
    final int firstDayOfTheWeek = Calendar.SATURDAY;
    final int currentDay = calendar1.get(Calendar.DAY_OF_WEEK);

    if (currentDay != firstDayOfTheWeek) {
      calendar1.add(Calendar.DAY_OF_YEAR, firstDayOfTheWeek - currentDay);
    }

    calendar2.setTime(end);
    final int currentDayEnd = calendar2.get(Calendar.DAY_OF_WEEK);
    if (currentDayEnd != firstDayOfTheWeek) {
      calendar2.add(Calendar.DAY_OF_YEAR, firstDayOfTheWeek - currentDayEnd);
    }

    // Steps week by week from the start Saturday while still before the end Saturday. Weeks with
    // no generation or consumption are dropped, and failing weeks are logged and skipped.
    while (calendar1.getTime().compareTo(calendar2.getTime()) < 0) {
      try {
        final EnergyPeriodStats stats = new EnergyPeriodStats(this, calendar1.getTime(), 1);
        if (stats.energyGenerated > 0 || stats.energyConsumed > 0) {
          result.add(stats);
        }
      } catch (final Exception e) {
        appContext.logError("DBSystem", "weeks", e);
      }
      calendar1.add(Calendar.DATE, 7);
    }

    // do last (or first if date range < week)
    try {
      final EnergyPeriodStats stats = new EnergyPeriodStats(this, calendar1.getTime(), 1);
      if (stats.energyGenerated > 0 || stats.energyConsumed > 0) {
        result.add(stats);
      }
    } catch (final Exception e) {
      appContext.logError("DBSystem", "weeks", e);
    }
    return result;
  }

  public LatLng getLatLng() {
    // Returns null when either coordinate is missing or not a number. Sample systems give 0,0
    // because both getters return 0 for them.
    LatLng location = null;
    try {
      final double lat = Double.parseDouble(getLatitude());
      final double lon = Double.parseDouble(getLongitude());
      location = new LatLng(lat, lon);
    } catch (final Exception ignore) {
    }
    return location;
  }

  public Date getWidgetFetchTs() {
    // Returns null when widget_fetchTS is missing or unparsable, since every exception is ignored.
    Date yesterday = null;
    final SimpleDateFormat fromSdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    try {
      yesterday = fromSdf.parse(values.getAsString("widget_fetchTS"));
    } catch (final Exception ignore) {
    }

    return yesterday;
  }

  public Boolean isAlertAll() {
    try {
      return values.getAsString("FIELD_ALERT_ALL").equals("TRUE");
    } catch (final Exception e) {
      return false;
    }
  }

  public String getLatitude() {
    if (isSampleSystem()) {
      return "0";
    }

    return values.getAsString("latitude");
  }

  public List<EnergyPeriodStats> getYears(final Date start, final Date end) {

    final ArrayList<EnergyPeriodStats> result = new ArrayList<>();
    final Calendar calendar1 = Calendar.getInstance();
    final Calendar calendar2 = Calendar.getInstance();
    // Calendar.set changes only the date fields, so the time of day stays as at the call. The loop
    // walks the first of January of each year up to the last day of the end year, which calendar2
    // reaches by going forward one year and back one day.
    calendar1.set(Integer.parseInt((new SimpleDateFormat("yyyy")).format(start)), Calendar.JANUARY, 1);
    calendar2.set(Integer.parseInt((new SimpleDateFormat("yyyy")).format(end)), Calendar.JANUARY, 1);
    calendar2.add(Calendar.YEAR, 1);
    calendar2.add(Calendar.DATE, -1);

    while (calendar1.getTime().compareTo(calendar2.getTime()) <= 0) {
      try {
        final EnergyPeriodStats stats = new EnergyPeriodStats(this, calendar1.getTime(), 3);
        if (stats.energyGenerated > 0 || stats.energyConsumed > 0) {
          result.add(stats);
        }
      } catch (final Exception e) {
        appContext.logError("DBSystem", "years", e);
      }
      calendar1.add(Calendar.YEAR, 1);
    }

    return result;
  }

  public void setAlertAll(final boolean state) {
    if (state) {
      values.put("FIELD_ALERT_ALL", "TRUE");
    } else {
      values.put("FIELD_ALERT_ALL", "FALSE");
    }
  }

  public ContentValues getLifetimeTotals() {
    // WATTS is the sum of energyGenerated, and DAYS is the number of daily rows, counted by
    // sum(1). Both are absent when the system has no daily rows.
    final ContentValues values = new ContentValues();

    final Cursor cursor = dbHandle.getDatabase()
            .rawQuery("select sum(energyGenerated), sum(1) from daily where fk_system_rowid = ?",
                    new String[]{String.valueOf(rowId)}
            );
    try {
      cursor.moveToFirst();
      if (!cursor.isBeforeFirst() && !cursor.isNull(0)) {
        values.put("WATTS", cursor.getLong(0));
        values.put("DAYS", cursor.getLong(1));
      }
    } catch (final Throwable e) {
      try {
        cursor.close();
      } catch (final Throwable ignore) {
      }
      throw e;
    }
    cursor.close();

    return values;
  }

  String getArrayTilt2() {
    // Null or the text NaN both mean there is no second tilt.
    final String value = values.getAsString("arrayTilt2");
    if (value == null) {
      return null;
    }
    if (value.equals("NaN")) {
      return null;
    }
    return value;
  }

  public String getLocation() {
    return values.getAsString("location");
  }

  public String getArrayTiltText() {
    // Shows both tilts joined by + when a second one exists.
    if (getArrayTilt2() != null) {
      return values.getAsString("arrayTilt")
              + " + "
              + getArrayTilt2();
    }
    return values.getAsString("arrayTilt");
  }

  public String getLongitude() {
    if (isSampleSystem()) {
      return "0";
    }

    return values.getAsString("longitude");
  }

  public Boolean isAutoUpdate() {
    try {
      return values.getAsString("autoUpdate").equals("TRUE");
    } catch (final Exception e) {
      return false;
    }
  }

  public LocalDate getMaxDate() {
    // Latest daily date with any generation or consumption. It is null when there is none, and
    // also when the date does not parse, in which case the error is logged.
    LocalDate result = null;
    final Cursor cursor = dbHandle.getDatabase()
            .rawQuery("select max(date) "
                              + "from daily "
                              + "where fk_system_rowid = ? "
                              + "  and energyGenerated + energyConsumption > 0 "
                              + "order by date desc",
                    new String[]{String.valueOf(rowId)}
            );

    try {
      cursor.moveToFirst();
      if (!cursor.isBeforeFirst() && !cursor.isNull(0)) {
        try {
          result = DateTimeFormat.forPattern("yyyyMMdd").parseLocalDate(cursor.getString(0));
        } catch (final Exception e) {
          Log.e("DBSystem", "maxDate", e);
        }
      }
    } catch (final Throwable e) {
      try {
        cursor.close();
      } catch (final Throwable ignore) {
      }
      throw e;
    }
    cursor.close();

    return result;
  }

  public void setAutoUpdate(final boolean state) {
    if (state) {
      values.put("autoUpdate", "TRUE");
    } else {
      values.put("autoUpdate", "FALSE");
    }
  }

  public LocalDate getMinDate() {
    // Earliest daily date with any generation or consumption, with the same null cases as
    // getMaxDate.
    LocalDate result = null;
    final Cursor cursor = dbHandle.getDatabase()
            .rawQuery("select min(date) "
                              + "from daily "
                              + "where fk_system_rowid = ? "
                              + "  and energyGenerated + energyConsumption > 0 ",
                    new String[]{String.valueOf(rowId)}
            );
    try {
      cursor.moveToFirst();
      if (!cursor.isBeforeFirst() && !cursor.isNull(0)) {
        try {
          result = DateTimeFormat.forPattern("yyyyMMdd").parseLocalDate(cursor.getString(0));
        } catch (final Exception e) {
          Log.e("DBSystem", "minDate", e);
        }
      }
    } catch (final Throwable e) {
      try {
        cursor.close();
      } catch (final Throwable ignore) {
      }
      throw e;
    }
    cursor.close();

    return result;
  }

  public void clearTimeSet() {
    // Drops only the cached compare tariff, so getCompareTariff reloads it; the cached time set is
    // kept.
    compareTariff = null;
  }

  public List<EnergyPeriodStats> getMonths(final Date start, final Date end) {
    // Covers the first day of the start month through the last day of the end month. MM is 1-based
    // while Calendar months are 0-based, hence the minus 1.
    final ArrayList<EnergyPeriodStats> result = new ArrayList<>();
    final Calendar calendar1 = Calendar.getInstance();
    final Calendar calendar2 = Calendar.getInstance();
    calendar1.set(Integer.parseInt((new SimpleDateFormat("yyyy")).format(start)),
            Integer.parseInt((new SimpleDateFormat("MM")).format(start)) - 1,
            1);
    calendar2.set(Integer.parseInt((new SimpleDateFormat("yyyy")).format(end)),
            Integer.parseInt((new SimpleDateFormat("MM")).format(end)) - 1,
            1);
    calendar2.add(Calendar.MONTH, 1);
    calendar2.add(Calendar.DATE, -1);

    while (calendar1.getTime().compareTo(calendar2.getTime()) <= 0) {
      try {
        final EnergyPeriodStats stats = new EnergyPeriodStats(this, calendar1.getTime(), 2);
        if (stats.energyGenerated > 0 || stats.energyConsumed > 0) {
          result.add(stats);
        }
      } catch (final Exception e) {
        appContext.logError("DBSystem", "months", e);
      }
      calendar1.add(Calendar.MONTH, 1);
    }
    return result;
  }

  public Tariff getCompareTariff() {
    // Exactly one row with is_compare TRUE selects that tariff; zero or several rows fall back to
    // new Tariff(dbHandle, this). The result is cached until clearTimeSet.
    if (compareTariff == null) {
      final Cursor cursor = dbHandle.getDatabase().rawQuery(
              "select _id from system_tariffs where fk_system_rowid = ?  and is_compare = ?",
              new String[]{String.valueOf(rowId), "TRUE"});
      try {
        if (cursor.getCount() == 1) {
          final int idFieldNdx = cursor.getColumnIndexOrThrow("_id");
          cursor.moveToFirst();
          compareTariff = new Tariff(dbHandle, this, cursor.getLong(idFieldNdx));
        } else {
          compareTariff = new Tariff(dbHandle, this);
        }
      } catch (final Throwable e) {
        try {
          cursor.close();
        } catch (final Throwable ignore) {
        }
        throw e;
      }
      cursor.close();
    }

    return compareTariff;
  }

  public String getDisplayName() {
    // Returns the custom name when it is set and non-empty, otherwise getName. Sample systems get
    // the sample label either way.
    final String displayName = getCustomName();
    if (displayName == null) {
      return getName();
    }
    if (displayName.equals("")) {
      return getName();
    }
    return displayName;
  }

  public String getCustomName() {
    if (isSampleSystem()) {
      return dbHandle.getContext().getString(R.string.sample_system);
    }

    final String value = values.getAsString("customName");
    if (value == null) {
      return null;
    }
    // The literal text null is treated as no custom name.
    if (value.equals("null")) {
      return null;
    }
    return value;
  }

  public Boolean isNoConsumptionData() {
    try {
      return values.getAsString("noConsumptionData").equals("TRUE");
    } catch (final Exception e) {
      return false;
    }
  }

  /**
   * Fetches daily outputs for fetchPeriodDays days ending at fetchDate, in backward blocks of 50
   * days (150 for supporters), with no rate-limit hand-off. A caching-only pass stops after the
   * fetches. Otherwise the days from the window start to 30 days past fetchDate are flagged
   * is30DayAvgStale, and daily_fetchTS is saved when fetchDate is today.
   */
  public void fetchDays(final Date fetchDate, final int fetchPeriodDays, final boolean cachingOnly, final HttpClient httpClient) {
    if (fetchDate == null) {
      return;
    }
    final Calendar calendar = Calendar.getInstance();
    calendar.setTime(fetchDate);

    final Calendar calendar1 = Calendar.getInstance();
    calendar1.setTime(fetchDate);
    // Sets the window start: a fetchPeriodDays of 7 puts it 7 days before fetchDate.
    calendar1.add(Calendar.DATE, fetchPeriodDays * -1);

    final Date startDate = calendar1.getTime();
    final Date endDate = calendar.getTime();
    final SimpleDateFormat yyyymmdd_fmt = new SimpleDateFormat("yyyyMMdd");
    final Date fetchStartDate = (Date) startDate.clone();
    Date fetchEndDate = (Date) endDate.clone();
    final Calendar fetchingCal = Calendar.getInstance();
    fetchingCal.setTime(fetchEndDate);
    int fetchPeriodLength = 50;

    if (isIxlaviaSupporter()) {
      fetchPeriodLength = 150;
    }

    // Uses the same backward block walk as scheduleDayFetch; the last block is not trimmed to the
    // window start.
    while (startDate.before(fetchEndDate)) {
      final Date fetchEnd = fetchingCal.getTime();
      fetchingCal.add(Calendar.DATE, -1 * fetchPeriodLength + 1);
      final Date fetchStart = fetchingCal.getTime();

      IxlaViaApi.fetchOutputs(this, yyyymmdd_fmt.format(fetchStart), yyyymmdd_fmt.format(fetchEnd), cachingOnly, httpClient);

      fetchingCal.add(Calendar.DATE, -1);
      fetchEndDate = fetchingCal.getTime();

      try {
        Thread.sleep(1000);
      } catch (final InterruptedException ignore) {
      }
    }

    if (cachingOnly) {
      return;
    }

    final Date startingDate = (Date) fetchStartDate.clone();
    fetchingCal.setTime(endDate);
    fetchingCal.add(Calendar.DATE, 30);

    // mark the 30 day averages of the affected days as stale

    final Date end = fetchingCal.getTime();
    final SimpleDateFormat ymd_fmt = new SimpleDateFormat("yyyyMMdd");
    final ContentValues values = new ContentValues();
    values.put("is30DayAvgStale", "TRUE");

    dbHandle.getDatabase().update("daily", values, ""
                    + "      fk_system_rowid = ? "
                    + "  and date >= ? "
                    + "  and date <= ? ",
            new String[]{String.valueOf(rowId), ymd_fmt.format(startingDate), ymd_fmt.format(end)});

    final SimpleDateFormat yyyymmddhhmmss_fmt = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    final SimpleDateFormat yyyymmdd_fmt1 = new SimpleDateFormat("yyyyMMdd");
    // Compares yyyyMMdd text, so only the calendar day matters, not the time.
    final String todaysDate = yyyymmdd_fmt1.format(Calendar.getInstance().getTime());
    final String requestDate = yyyymmdd_fmt1.format(fetchDate);

    if (!cachingOnly && todaysDate.equals(requestDate)) {
      final String timestamp = yyyymmddhhmmss_fmt.format(Calendar.getInstance().getTime());
      this.values.put("daily_fetchTS", timestamp);
      save();
    }
  }

  public void setNoConsumptionData(final boolean state) {
    if (state) {
      values.put("noConsumptionData", "TRUE");
    } else {
      values.put("noConsumptionData", "FALSE");
    }
  }

  public ContentValues getPeriodTotals(final Date start, final Date end) {
    // Sums generation, consumption and export and counts daily rows between start and end
    // inclusive. All keys are absent when no rows match.
    final ContentValues values = new ContentValues();
    final SimpleDateFormat yyyymmdd_fmt = new SimpleDateFormat("yyyyMMdd");
    final Cursor cursor = dbHandle.getDatabase()
            .rawQuery("select sum(energyGenerated), sum(energyConsumption), sum(energyExported), sum(1) "
                              + "  from daily "
                              + "where fk_system_rowid = ? "
                              + "and date >= ? "
                              + "and date <= ?",
                    new String[]{String.valueOf(rowId), yyyymmdd_fmt.format(start), yyyymmdd_fmt.format(end)}
            );
    try {
      cursor.moveToFirst();
      if (!cursor.isBeforeFirst() && !cursor.isNull(0)) {
        values.put("GENERATION", cursor.getLong(0));
        values.put("CONSUMPTION", cursor.getLong(1));
        values.put("EXPORTED", cursor.getLong(2));
        values.put("DAYS", cursor.getLong(3));
      }
    } catch (final Throwable e) {
      try {
        cursor.close();
      } catch (final Throwable ignore) {
      }
      throw e;
    }
    cursor.close();

    return values;
  }

  public Boolean isNoLiveData() {
    try {
      return values.getAsString("noLiveData").equals("TRUE");
    } catch (final Exception e) {
      return false;
    }
  }

  public List<DailyEnergy> getDays(final Date start, final Date end) {
    // Builds one DailyEnergy per day from start through end inclusive. Teams keep every day, other
    // systems keep only days with a peak time, and days that fail to load are skipped silently.
    final ArrayList<DailyEnergy> result = new ArrayList<>();
    final Calendar calendar1 = Calendar.getInstance();
    final Calendar calendar2 = Calendar.getInstance();
    calendar1.setTime(start);
    calendar2.setTime(end);

    while (calendar1.getTime().compareTo(calendar2.getTime()) <= 0) {
      try {
        final Date day = calendar1.getTime();
        final DailyEnergy energyDay = new DailyEnergy(this, day, false);
        if (energyDay.getSystem().isTeam()) {
          result.add(energyDay);
        } else {
          if (energyDay.getPeakTime() != null) {
            result.add(energyDay);
          }
        }
      } catch (final Exception ignore) {
      }
      calendar1.add(Calendar.DATE, 1);
    }
    return result;
  }

  public void setNoLiveData(final boolean state) {
    if (state) {
      values.put("noLiveData", "TRUE");
    } else {
      values.put("noLiveData", "FALSE");
    }
  }

  public boolean deleteSystem() {
    // Removes cache files, intraday and daily rows, and the stats cache entry before the system
    // row itself. Returns true when the system row was deleted.
    deleteCacheFiles();

    dbHandle.getDatabase().delete("intraday", "fk_system_rowid=" + rowId, null);
    dbHandle.getDatabase().delete("daily", "fk_system_rowid=" + rowId, null);
    dbHandle.getContext().getStatsCache().remove(rowId);

    return dbHandle.getDatabase().delete("system", "_id=" + rowId, null) > 0;
  }

  String getOrientation() {
    return values.getAsString("orientation");
  }

  String getOrientation2() {
    // Null or the text null both mean there is no second orientation.
    final String value = values.getAsString("orientation2");
    if (value == null) {
      return null;
    }
    if (value.equals("null")) {
      return null;
    }
    return value;
  }
  //---------------------------------------------------------------------------------------------------------------------------------------------------------------

  public void runUpdate(final DateTime fetchDate, final Boolean forceUpdate, final Boolean deleteIntraday, final int fetchPeriod) {
    // Refreshes this system for fetchDate. Unless forceUpdate is set, a current day runs only once
    // the aligned refresh time has passed, and a past day runs only if its last intraday fetch was
    // on that same day or never happened. The data is fetched twice: a cachingOnly pass first,
    // then a writing pass inside a transaction. Afterwards the caches are cleared and
    // RefreshEndedEvent is posted, also on failure.
    DailyEnergy dailyEnergy;

    final String threadName = "PVO Update " + getSystemId() + " " + fetchDate.toString("yyyyMMdd");
    appContext.logConditional(threadName, "PVO Update Started", false);
    // The same TimedRecord goes into both the started and the ended event.
    final TimedRecord refreshStarted = new TimedRecord(getSystemId(), fetchDate.toDate(), fetchPeriod, forceUpdate, deleteIntraday);
    try {
      final SimpleDateFormat yyyymmddhhmmss_fmt = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
      appContext.logConditional(threadName, "SystemID      = " + getSystemId(), false);
      appContext.logConditional(threadName, "SystemName    = " + getDisplayName(), false);
      appContext.logConditional(threadName, "Last Fetch TS = " + (getWidgetFetchTs() == null ? null : yyyymmddhhmmss_fmt.format(getWidgetFetchTs())), false);

      final DateTime intradayTimestamp = new DateTime();

      // without a previous fetch, treat now as the last fetch time
      if (getWidgetFetchTs() == null) {
        final String timestamp = yyyymmddhhmmss_fmt.format(intradayTimestamp.toDate());
        values.put("widget_fetchTS", timestamp);
      }

      // The aligned time is logged as the next fetch time, and an unforced current-day update
      // waits until now reaches it.
      final DateTime widgetRefresh = appContext.alignToRefreshInterval(new DateTime(getWidgetFetchTs()));
      appContext.logConditional(threadName, "Now TS        = " + intradayTimestamp, false);
      appContext.logConditional(threadName, "Next Fetch TS = " + widgetRefresh, false);

      appContext.logConditional(threadName, "FORCING       = " + forceUpdate, false);
      appContext.logConditional(threadName, "DELETING      = " + deleteIntraday, false);

      final boolean cachingOnly = false;

      if (!forceUpdate) {
        // get days energy for intraday timestamp
        dailyEnergy = new DailyEnergy(this, fetchDate.toDate(), cachingOnly);

        if (dailyEnergy.isToday()) {
          if (intradayTimestamp.isBefore(widgetRefresh)) {
            appContext.logInfo(threadName, "Update is not due");
            return;
          }
          appContext.logConditional(threadName, "Update is due", false);
        } else {

          // if no live data then we just want to update the day
          if (!isNoLiveData()) {
            if (dailyEnergy.getIntradayFetchTime() == null) {
              appContext.logConditional(threadName, "Previous day update needed", false);
            } else {
              // A last intraday fetch on any other day than the day itself ends the run without
              // fetching or posting events.
              if (!dailyEnergy.getIntradayFetchTime().toString("yyyyMMdd")
                      .equals(dailyEnergy.getDay().toString("yyyyMMdd"))) {
                appContext.logInfo(threadName, "Previous day update not needed");
                return;
              }
              appContext.logConditional(threadName, "Previous day update needed", false);
            }
          }
        }
      }

      // If the database is closed, nothing is fetched, but the caches are still cleared and an end
      // event is posted without a start event.
      if (dbHandle.getDatabase().isOpen()) {
        EventBus.getDefault().post(new RefreshStartedEvent(refreshStarted));

        appContext.logInfo(threadName, "Fetching");
        final HttpClient httpClient = new HttpClient();
        // First pass, with cachingOnly true, before the transaction opens.
        updateSystem(true, httpClient, threadName);
        appContext.logConditional(threadName, "do_days", false);
        fetchDays(fetchDate.toDate(), fetchPeriod, true, httpClient);
        updateIntraday(fetchDate, true, deleteIntraday, httpClient, threadName);

        appContext.logInfo(threadName, "Saving");
        // The second pass runs in one transaction, which the finally block commits only if
        // setTransactionSuccessful was reached.
        dbHandle.getDatabase().beginTransaction();

        updateSystem(false, httpClient, threadName);
        appContext.logConditional(threadName, "do_days", false);
        fetchDays(fetchDate.toDate(), fetchPeriod, false, httpClient);
        updateIntraday(fetchDate, false, deleteIntraday, httpClient, threadName);

        // remember when today's data was last fetched
        final DailyEnergy dailyEnergyToday = new DailyEnergy(this, fetchDate.toDate(), cachingOnly);
        if (dailyEnergyToday.isToday()) {
          final String timestamp = yyyymmddhhmmss_fmt.format(intradayTimestamp.toDate());
          // widget_fetchTS only moves forward when the day fetched is today, so past-day refreshes
          // do not reset the widget schedule.
          values.put("widget_fetchTS", timestamp);
          save();
          appContext.logConditional(threadName, "Fetch TS Set to " + intradayTimestamp, false);
        }

        appContext.logInfo(threadName, "Done");
        dbHandle.getDatabase().setTransactionSuccessful();

      } else {
        appContext.logInfo(threadName, getDisplayName() + " - Oops - database is not open");
      }

      try {
        Thread.sleep(1000);
      } catch (final InterruptedException ignore) {
      }

      appContext.clearIntradayCache();
      appContext.clearPeriodCache();
      appContext.clearBundleCache();

      EventBus.getDefault().post(new RefreshEndedEvent(refreshStarted));
    } catch (final Exception e) {
      if (dbHandle.getDatabase().isOpen()) {
        if (dbHandle.getDatabase().inTransaction()) {
          // Ending without setTransactionSuccessful rolls back the writes of the second pass.
          dbHandle.getDatabase().endTransaction();
        }
      }
      appContext.logError(threadName, "ERROR", e);
      EventBus.getDefault().post(new RefreshEndedEvent(refreshStarted));
    } finally {
      // inTransaction is checked again so the transaction is not ended a second time after the
      // catch has ended it.
      if (dbHandle.getDatabase().isOpen()) {
        if (dbHandle.getDatabase().inTransaction()) {
          dbHandle.getDatabase().endTransaction();
        }
      }
    }
  }

  public String getOrientationText() {
    if (getOrientation2() != null) {
      return getOrientation()
              + " + "
              + getOrientation2();
    }
    return getOrientation();
  }

  public String getPanelBrand() {
    return values.getAsString("panelBrand");
  }

  String getPanelNumber2() {
    // Null or 0 both mean there is no second panel group; getPanelPower2 follows the same rule.
    final String value = values.getAsString("panelNumber2");
    if (value == null) {
      return null;
    }
    if (value.equals("0")) {
      return null;
    }
    return value;
  }

  public long getAverageDailyEnergy(final DateTime currentDate) {
    // Divides getDayEnergy by the number of days in the month of currentDate, using integer
    // division. Example: 300000 in a 30-day month gives 10000.
    return getDayEnergy(currentDate) / currentDate.dayOfMonth().getMaximumValue();
  }

  public String getPanelNumberText() {
    if (getPanelNumber2() != null) {
      return values.getAsString("panelNumber") + " + " + getPanelNumber2();
    }
    return values.getAsString("panelNumber");
  }

  public long getDayEnergy(final DateTime currentDate) {
    // Reads the estimate at index 12 + month - 1, the second group of twelve, and multiplies it by
    // 1000. Returns 0 without estimates, and the CSV needs at least 24 entries.
    if (getEstimatesCsv() != null) {
      final String[] energyEstimates = getEstimatesCsv().split(",");
      return Long.parseLong(energyEstimates[currentDate.getMonthOfYear() - 1 + 12]) * 1000;
    }
    return 0;
  }

  String getPanelPower2() {
    final String value = values.getAsString("panelPower2");
    if (value == null) {
      return null;
    }
    if (value.equals("0")) {
      return null;
    }
    return value;
  }

  public long getNextYearEnergy() {
    // Sums entries 12 to 23 and multiplies the total by 1000, or returns 0 without estimates.
    long nexYearEnergy = 0;
    final String estimateCSV = getEstimatesCsv();
    if (estimateCSV != null) {
      final String[] energyEstimates = getEstimatesCsv().split(",");

      for (int i = 12; i < 24; i++) {
        nexYearEnergy = nexYearEnergy + Long.parseLong(energyEstimates[i]);
      }
      return nexYearEnergy * 1000;
    }

    return nexYearEnergy;
  }

  public String getPanelPowerText() {
    if (getPanelPower2() != null) {
      return values.getAsString("panelPower") + " + " + getPanelPower2();
    }
    return values.getAsString("panelPower");
  }

  public long getAverageEnergy(final DateTime currentDate) {
    // Same as getAverageDailyEnergy but based on the first twelve entries, through getMonthEnergy.
    return getMonthEnergy(currentDate) / currentDate.dayOfMonth().getMaximumValue();

  }

  public long getEstimateEnergy(final DateTime currentDate) {
    final Long averageDaily = getAverageDailyEnergy(currentDate);
    // 8.64E07 is the number of milliseconds in a day, so the multiplier is the fraction of the day
    // elapsed. At noon it is 0.5, giving half of the daily average.
    Float multiplier = currentDate.millisOfDay().get() / 8.64E07F;
    return (long) (averageDaily * multiplier);
  }

  public long getMonthEnergy(final DateTime currentDate) {
    if (getEstimatesCsv() != null) {
      final String[] energyEstimates = getEstimatesCsv().split(",");
      // Reads index month - 1 from the first twelve entries and multiplies it by 1000.
      return Long.parseLong(energyEstimates[currentDate.getMonthOfYear() - 1]) * 1000;
    }
    return 0;
  }

  public long getEstimatedTotal(final DateTime currentDate) {
    // Adds the full days already passed this month to the partial current day. Example: on day 11
    // of a 30-day month with getDayEnergy 300000, 300000 / 30 * 10 = 100000, plus
    // getEstimateEnergy. On day 1 the first part is 0.
    long total = getDayEnergy(currentDate);

    if (currentDate.getDayOfMonth() > 1) {
      total = total / currentDate.dayOfMonth().withMaximumValue().getDayOfMonth() * (currentDate.minusDays(1).getDayOfMonth());
    } else {
      total = 0;
    }

    return total + getEstimateEnergy(currentDate);
  }

  public long getFirstHalfYearTotal() {
    // Sums entries 0 to 11 and multiplies the total by 1000, or returns 0 without estimates.
    long total = 0;
    final String estimateCSV = getEstimatesCsv();
    if (estimateCSV != null) {
      final String[] energyEstimates = getEstimatesCsv().split(",");

      for (int i = 0; i < 12; i++) {
        total = total + Long.parseLong(energyEstimates[i]);
      }
      return total * 1000;
    }

    return total;
  }

  public String getExportTariff() {
    return values.getAsString("exportTariff");
  }

  public long getEstimateTotalWatts(final DateTime currentDate) {
    // Scales the daily average from getAverageEnergy by the elapsed fraction of the day, or for
    // today by actual over expected insolation: 4 over 8 gives 0.5. Any exception returns 0.
    long energy = getAverageEnergy(currentDate);
    float multiplier = currentDate.millisOfDay().get() / 8.64E07F;

    try {

      final DailyEnergy expectedDailyEnergy = new DailyEnergy(this, currentDate.toDate(), true);

      if (expectedDailyEnergy.isToday()) {

        final long actualInsolation = expectedDailyEnergy.getInsolation(Boolean.TRUE);
        final long expectedInsolation = expectedDailyEnergy.getInsolation(Boolean.FALSE);
        multiplier = (float) actualInsolation / (float) expectedInsolation;
      }
    } catch (final Exception e) {
      return 0;
    }
    return (long) (energy * multiplier);
  }

  public long getEstimate(final DateTime currentDate) {
    // Uses the same day split as getEstimatedTotal, but from getMonthEnergy and
    // getEstimateTotalWatts.
    long total = getMonthEnergy(currentDate);

    if (currentDate.getDayOfMonth() > 1) {
      total = total / currentDate.dayOfMonth().withMaximumValue().getDayOfMonth() * (currentDate.minusDays(1).getDayOfMonth());
    } else {
      total = 0;
    }

    return total + getEstimateTotalWatts(currentDate);
  }

  public void ensureInDb() throws IOException {
    // A system with no row gets its details fetched and a new row inserted. Otherwise values are
    // reloaded from the existing row, overwriting anything set only in memory.
    final Cursor cursor = dbHandle.getDatabase().rawQuery("select _id from system where systemId = ?", new String[]{String.valueOf(getSystemId())});
    final int count = cursor.getCount();
    cursor.close();
    if (count == 0) {
      if (isTeam()) {
        IxlaViaApi.fetchTeamInfo(this, false, new HttpClient());
      } else {
        IxlaViaApi.fetchSystemInfo(this, false, new HttpClient());
      }
      insertRow();
    } else {
      loadValues();
    }
  }

  public String getValue1Label() {
    // Same fallback rule as getValue2Label, using the value1 resource.
    String value = values.getAsString("FIELD_EXTENDED_VALUE1_LABEL");
    if (value == null) {
      value = "";
    }

    if (value.length() > 0) return value;

    return dbHandle.getContext().getString(R.string.value1);
  }
}
