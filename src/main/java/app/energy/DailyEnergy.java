/*
 * Represents one system's day of energy data, stored as a row in the daily table that is found by
 * system row id and a yyyyMMdd date, with child rows in the intraday table linked by that row's
 * _id. A constructor loads that row, or creates it (optionally after fetching daily outputs), and
 * keeps its columns as strings in one ContentValues map; getters parse from that map, and
 * insertRow/updateRow write it back. fetchIntraday downloads the day's interval readings over HTTP
 * and saves them as IntradayRecord objects, which loadIntradays and filterIntradays read back into
 * one shared list. getValue turns a SeriesType into a number from stored totals, cached 30-day
 * averages built from the system's period totals, or tariff rates applied to imports and exports.
 */
package app.energy;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import app.byo.Series;
import app.byo.SeriesType;
import app.ixlavia.api.HttpClient;
import app.ixlavia.api.IxlaViaApi;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class DailyEnergy
{
    /**
     * Owning system; supplies the database handle, the row id used as the foreign key, and the
     * period totals and tariffs used below.
     */
    private final DBSystem system;
    private final AppDatabase database;
    /**
     * In-memory copy of the daily row, every column held as a String; insertRow and updateRow
     * write the whole map, so any key put here is saved on the next write.
     */
    private final ContentValues values = new ContentValues();
    /**
     * Per-window caches keyed by the window length in days; any of the three average getters fills
     * all three maps at once from a single period-totals query.
     */
    private final Map genAverages = new HashMap();
    private final Map conAverages = new HashMap();
    private final Map expAverages = new HashMap();
    /**
     * One list reused by loadIntradays and filterIntradays; both clear it and return the same
     * object, so a list returned earlier changes on the next call.
     */
    private final ArrayList intradays = new ArrayList();
    /**
     * Stays 0 when the first constructor neither finds nor inserts a row, and becomes -1 if SQLite
     * rejects the insert; queries keyed on it then match no intraday rows.
     */
    private long rowId;
    /**
     * Lazily parsed from the "date" value and cached; later changes to "date" through putValue do
     * not change it.
     */
    @SuppressLint("SimpleDateFormat")
    private DateTime day;
    /**
     * Lazy caches of the parsed timestamp columns; null means the column is absent or empty.
     */
    private DateTime fetchTime;
    private DateTime intradayFetchTime;
    private DateTime insolationFetchTime;
    private Tariff calculator = null;

    /**
     * Loads or creates the daily row for date d. "date" is put before the lookup because getDay
     * parses it from values. With no row: fetch=true calls IxlaViaApi.fetchDailyOutputs then
     * inserts; if that fails, a row is still inserted with both fetch timestamps set to now and
     * the exception is rethrown. With no row, fetch=false and d being today, the same timestamped
     * row is inserted without fetching. For a past day with fetch=false nothing is inserted and
     * rowId stays 0. An existing row has its columns copied into values as strings.
     */
    @SuppressLint("SimpleDateFormat")
    public DailyEnergy(DBSystem s, Date d, boolean fetch) throws IOException
    {
        this.system = s;
        this.database = s.getDbHandle();
        this.values.put("date", (new SimpleDateFormat("yyyyMMdd")).format(d));
        this.values.put("fk_system_rowid", s.getRowId());
        Cursor c = this.database.getDatabase().rawQuery("select _id from daily where fk_system_rowid = ? and date = ?", new String[]{s.getRowId().toString(), this.getDay().toString("yyyyMMdd")});
        if (c.getCount() == 0)
        {
            if (fetch)
            {

                try
                {
                    // Fills values through putValue before insertRow, so the inserted row already
                    // carries the fetched totals.
                    IxlaViaApi.fetchDailyOutputs(this);
                    this.insertRow();
                }
                catch (Exception e)
                {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                    // Marking the failed day as fetched means a later constructor finds the row
                    // and does not fetch it again.
                    this.values.put("intraday_fetchTS", simpleDateFormat.format(Calendar.getInstance().getTime()));
                    this.values.put("fetchTS", simpleDateFormat.format(Calendar.getInstance().getTime()));
                    this.insertRow();

                    c.close();
                    throw e;
                }
            } else if (this.isToday())
            {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                this.values.put("intraday_fetchTS", simpleDateFormat.format(Calendar.getInstance().getTime()));
                this.values.put("fetchTS", simpleDateFormat.format(Calendar.getInstance().getTime()));
                this.insertRow();
            }
        } else
        {


            // Second query selects the full row; the first one only counted matches by _id.
            Cursor dailyCursor = this.database.getDatabase().rawQuery("select * from daily where fk_system_rowid = ? and date = ?", new String[]{s.getRowId().toString(), this.getDay().toString("yyyyMMdd")});

            try
            {
                if (dailyCursor.getCount() > 0)
                {

                    dailyCursor.moveToFirst();
                    // Every column read below is stored as a String, including the numeric ones,
                    // which the getters parse back with Long.parseLong.
                    this.rowId = dailyCursor.getLong(dailyCursor.getColumnIndexOrThrow("_id"));
                    this.values.put("date", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("date")));
                    this.values.put("energyGenerated", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("energyGenerated")));
                    this.values.put("energyExported", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("energyExported")));
                    this.values.put("energyInsolation", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("energyInsolation")));
                    this.values.put("energyConsumption", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("energyConsumption")));
                    this.values.put("energyGen30DayAvg", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("energyGen30DayAvg")));
                    this.values.put("energyExp30DayAvg", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("energyExp30DayAvg")));
                    this.values.put("energyCon30DayAvg", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("energyCon30DayAvg")));
                    this.values.put("is30DayAvgStale", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("is30DayAvgStale")));
                    this.values.put("peakPower", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("peakPower")));
                    this.values.put("peakTime", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("peakTime")));
                    this.values.put("energy_import_peak", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("energy_import_peak")));
                    this.values.put("energy_import_offpeak", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("energy_import_offpeak")));
                    this.values.put("energy_import_shoulder", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("energy_import_shoulder")));
                    this.values.put("energy_import_highshoulder", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("energy_import_highshoulder")));
                    this.values.put("fetchTS", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("fetchTS")));
                    this.values.put("intraday_fetchTS", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("intraday_fetchTS")));
                    this.values.put("insolation_fetchTS", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("insolation_fetchTS")));
                    this.values.put("teamOutputs", dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("teamOutputs")));
                }
            }
            finally
            {
                if (dailyCursor != null)
                {
                    try
                    {
                        dailyCursor.close();
                    }
                    catch (Throwable ignored)
                    {
                    }
                }

            }
            dailyCursor.close();

        }

        c.close();

    }

    /**
     * Only the exact string "TRUE" counts as stale; a missing key makes getAsString return null,
     * the equals call throws, and the catch reports stale, so a row with no flag has its averages
     * recomputed on first use.
     */
    private Boolean isAvgStale()
    {
        try
        {
            return this.values.getAsString("is30DayAvgStale").equals("TRUE");
        }
        catch (Exception e)
        {
            return true;
        }
    }

    private void setAvgStale(boolean i)
    {
        if (i)
        {
            this.values.put("is30DayAvgStale", "TRUE");
        } else
        {
            this.values.put("is30DayAvgStale", "FALSE");
        }

    }

    /**
     * Averages the n days ending on this day inclusive: t0 is the day minus n-1 days, so n=30
     * spans 29 days back plus the day itself. Each total is divided by the returned DAYS count in
     * float and truncated, e.g. CONSUMPTION 450000 over 30 days gives 15000. When the totals map
     * is empty nothing is cached and the final lookup returns null.
     */
    private Long getConsumptionAverage(int n)
    {
        if (!this.conAverages.containsKey(n))
        {
            DateTime t0 = this.getDay().minusDays(n - 1);
            DateTime t1 = this.getDay();
            ContentValues result = this.system.getPeriodTotals(t0.toDate(), t1.toDate());
            if (result.size() > 0)
            {
                long days = result.getAsLong("DAYS");
                long energyGen = result.getAsLong("GENERATION");
                long energyCon = result.getAsLong("CONSUMPTION");
                long energyExp = result.getAsLong("EXPORTED");
                this.genAverages.put(n, (long) ((float) energyGen / (float) days));
                this.conAverages.put(n, (long) ((float) energyCon / (float) days));
                this.expAverages.put(n, (long) ((float) energyExp / (float) days));
                return (long) ((float) energyCon / (float) days);
            }
        }

        return (Long) this.conAverages.get(n);
    }

    /**
     * Shares the query and all three cache writes with the other two average getters; only the
     * value handed back on the first computation and the map read afterwards differ.
     */
    private Long getExportAverage(int n)
    {
        if (!this.expAverages.containsKey(n))
        {
            DateTime t0 = this.getDay().minusDays(n - 1);
            DateTime t1 = this.getDay();
            ContentValues result = this.system.getPeriodTotals(t0.toDate(), t1.toDate());
            if (result.size() > 0)
            {
                long days = result.getAsLong("DAYS");
                long energyGen = result.getAsLong("GENERATION");
                long energyCon = result.getAsLong("CONSUMPTION");
                long energyExp = result.getAsLong("EXPORTED");
                this.genAverages.put(n, (long) ((float) energyGen / (float) days));
                this.conAverages.put(n, (long) ((float) energyCon / (float) days));
                this.expAverages.put(n, (long) ((float) energyExp / (float) days));
                return (long) ((float) energyGen / (float) days);
            }
        }

        return (Long) this.expAverages.get(n);
    }

    private Long getGenerationAverage(int n)
    {
        if (!this.genAverages.containsKey(n))
        {
            DateTime t0 = this.getDay().minusDays(n - 1);
            DateTime t1 = this.getDay();
            ContentValues result = this.system.getPeriodTotals(t0.toDate(), t1.toDate());
            if (result.size() > 0)
            {
                long days = result.getAsLong("DAYS");
                long energyGen = result.getAsLong("GENERATION");
                long energyCon = result.getAsLong("CONSUMPTION");
                long energyExp = result.getAsLong("EXPORTED");
                this.genAverages.put(n, (long) ((float) energyGen / (float) days));
                this.conAverages.put(n, (long) ((float) energyCon / (float) days));
                this.expAverages.put(n, (long) ((float) energyExp / (float) days));
                return (long) ((float) energyGen / (float) days);
            }
        }

        return (Long) this.genAverages.get(n);
    }

    /**
     * Null and the literal "NaN" read as 0; any other non-numeric text throws
     * NumberFormatException from parseLong.
     */
    private Long getImportHighShoulder()
    {
        String e = this.values.getAsString("energy_import_highshoulder");
        if (e == null)
        {
            return 0L;
        } else
        {
            return e.equals("NaN") ? 0L : Long.parseLong(e);
        }
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that result
     * replaces rowId.
     */
    private void insertRow()
    {
        this.rowId = this.database.getDatabase().insert("daily", null, this.values);
    }

    /**
     * Reads this day's intraday rows in date order and rebuilds the shared list. For past records
     * after the first, each zero field takes the previous record's value and the record is saved;
     * because the filled record becomes the next "last", a run of zeros inherits one value, e.g.
     * energy 500, 0, 0 becomes 500, 500, 500. A record is listed only when its time shifted by the
     * series' period shift is already past and, when the d_2.r check on the column's range type
     * holds, lies inside the scheme's date range widened by 30 ms each side.
     */
    public ArrayList loadIntradays(Series s)
    {
        this.intradays.clear();
        Cursor c = this.database.getDatabase().rawQuery("select * from intraday where fk_day_rowid = ? order by date", new String[]{String.valueOf(this.rowId)});

        try
        {
            c.moveToFirst();

            IntradayRecord last = null;
            while (!c.isAfterLast())
            {
                try
                {
                    // A record that fails to build is logged and skipped, and it does not become
                    // the "last" used for gap filling.
                    IntradayRecord f = new IntradayRecord(this, c);

                    DateTime tm = new DateTime(f.getDate());

                    // fill gaps in the record from the previous one
                    Boolean changed = false;
                    if (last != null && tm.isBeforeNow())
                    {
                        if (f.getInsolationEnergy() == 0L && last.getInsolationEnergy() != 0L)
                        {
                            f.putLong("insolationEnergy", last.getInsolationEnergy());
                            changed = true;
                        }

                        if (f.getEnergy() == 0L && last.getEnergy() != 0L)
                        {
                            f.putLong("energy", last.getEnergy());
                            changed = true;
                        }

                        if (f.getConsumeTotal() == 0L && last.getConsumeTotal() != 0L)
                        {
                            f.putLong("consumeTotal", last.getConsumeTotal());
                            changed = true;
                        }

                        if (f.getTemperature() == 0.0F && last.getTemperature() != 0.0F)
                        {
                            // Temperature is stored as text with one decimal, e.g. 21.37 is
                            // written as "21.4".
                            f.putString("temperature", (new DecimalFormat("0.0")).format((double) last.getTemperature()));
                            changed = true;
                        }

                        if (f.getValueTotal() == 0.0D && last.getValueTotal() != 0.0D)
                        {
                            f.putDouble("valueTotal", last.getValueTotal());
                            changed = true;
                        }

                    }

                    if (changed)
                    {
                        f.save();
                    }

                    // Errors from the range check are caught here, so such a record is left out of
                    // the list but still serves as "last" for the next record.
                    try
                    {
                        DateTime tm2 = tm.plusDays(s.getPeriodShift());
                        if (tm2.isBeforeNow())
                        {
                            if (androidx.room.d_2.r(2, s.axis.column.getIntradayTimeRangeType()))
                            {
                                Bundle bounds = s.axis.column.row.scheme.getDateRange(tm2);
                                DateTime min = new DateTime(bounds.getLong("MIN"));
                                DateTime max = new DateTime(bounds.getLong("MAX"));
                                // The 30 ms widening lets times lying on the range ends pass the
                                // strict after-min and before-max tests.
                                min = min.minusMillis(30);
                                max = max.plusMillis(30);
                                if (tm2.getMillis() > DateTimeUtils.getInstantMillis(min) && tm2.isBefore(max))
                                {
                                    this.intradays.add(f);
                                }
                            } else
                            {
                                this.intradays.add(f);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    last = f;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                c.moveToNext();
            }
        }
        finally
        {
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (Throwable ignored)
                {
                }
            }
        }

        c.close();
        return this.intradays;
    }

    /**
     * Rebuilds the shared list from past intraday records selected by the code from d_2.s(filter).
     * Codes 0 and 10 keep every past record; 1 to 3 keep it when average plus instant is above
     * zero; 4 to 6 use consumeInstant plus consumeTotal; 7 uses energy plus consumeTotal; 8 uses
     * instant plus consumeInstant; any other code keeps none. Nulls count as 0, so a record with
     * average null and instant 0 is dropped, while average 120 keeps it.
     */
    public ArrayList filterIntradays(int filter)
    {

        this.intradays.clear();
        Cursor c = this.database.getDatabase().rawQuery("select _id from intraday where fk_day_rowid = ? order by date", new String[]{String.valueOf(this.rowId)});

        try
        {
            long f;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
            {
                try
                {
                    f = c.getLong(c.getColumnIndexOrThrow("_id"));
                    // Each row is rebuilt from its _id, and failures are logged and skip only that
                    // row.
                    IntradayRecord ex = new IntradayRecord(this, f);
                    DateTime tm0 = new DateTime(ex.getDate());
                    if (tm0.isBeforeNow())
                    {
                        Long insolation;
                        Long energy;
                        Long consumeTotal;
                        switch (androidx.room.d_2.s(filter))
                        {
                            case 0:
                            case 10:
                                this.intradays.add(ex);
                                break;
                            case 1:
                            case 2:
                            case 3:
                                insolation = 0L;
                                energy = ex.getAverage();
                                consumeTotal = ex.getInstant();
                                if (energy != null)
                                {
                                    insolation = energy;
                                }

                                if (consumeTotal == null)
                                {
                                    consumeTotal = 0L;
                                }

                                if (insolation + consumeTotal > 0L)
                                {
                                    this.intradays.add(ex);
                                }
                                break;
                            case 4:
                            case 5:
                            case 6:
                                insolation = 0L;
                                energy = ex.getConsumeInstant();
                                consumeTotal = ex.getConsumeTotal();
                                if (energy != null)
                                {
                                    insolation = energy;
                                }

                                if (consumeTotal == null)
                                {
                                    consumeTotal = 0L;
                                }

                                if (insolation + consumeTotal > 0L)
                                {
                                    this.intradays.add(ex);
                                }
                                break;
                            case 7:
                                insolation = 0L;
                                energy = ex.getEnergy();
                                consumeTotal = ex.getConsumeTotal();
                                if (energy != null)
                                {
                                    insolation = energy;
                                }

                                if (consumeTotal == null)
                                {
                                    consumeTotal = 0L;
                                }

                                if (insolation + consumeTotal > 0L)
                                {
                                    this.intradays.add(ex);
                                }
                                break;
                            case 8:
                                insolation = 0L;
                                energy = ex.getInstant();
                                consumeTotal = ex.getConsumeInstant();
                                if (energy != null)
                                {
                                    insolation = energy;
                                }

                                if (consumeTotal == null)
                                {
                                    consumeTotal = 0L;
                                }

                                if (insolation + consumeTotal > 0L)
                                {
                                    this.intradays.add(ex);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        finally
        {
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (Throwable ignored)
                {
                }
            }
        }

        c.close();
        return this.intradays;
    }

    /**
     * getGenerated and getExported return primitive long, so == compares the values; the
     * Long-returning getters would need equals for the same check.
     */
    public boolean isGeneratedEqualExported()
    {
        return this.getGenerated() == this.getExported();
    }

    @SuppressLint("SimpleDateFormat")
    public boolean isToday()
    {
        // Compares calendar dates only, taking today in the default time zone with the ISO
        // chronology.
        return this.getDay().toLocalDate().equals(new LocalDate(System.currentTimeMillis(), ISOChronology.getInstance()));
    }

    /**
     * Returns the latest record of the day whose instant is not null. An empty result leaves
     * isLast false, so null is returned, as it is when building the record fails.
     */
    public IntradayRecord getLastIntraday()
    {
        Cursor c = this.database.getDatabase().rawQuery("select _id from intraday where fk_day_rowid = ? and instant is not null order by date", new String[]{String.valueOf(this.rowId)});
        c.moveToLast();
        IntradayRecord last = null;
        if (c.isLast())
        {
            try
            {
                long f = c.getLong(c.getColumnIndexOrThrow("_id"));
                last = new IntradayRecord(this, f);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        c.close();
        return last;
    }

    public String getPeakTime()
    {
        return this.values.getAsString("peakTime");
    }

    public Long getRowId()
    {
        return this.rowId;
    }

    /**
     * Only changes the in-memory map; the value reaches the database on the next insertRow or
     * updateRow.
     */
    public void putValue(String field, String value)
    {
        this.values.put(field, value);
    }

    public DBSystem getSystem()
    {
        return this.system;
    }

    /**
     * Built once for this day and reused; getSystemCalculator instead asks the system on every
     * call.
     */
    public Tariff getCalculator()
    {
        if (this.calculator == null)
        {
            this.calculator = new Tariff(this.database, this.system, this.getDay());
        }

        return this.calculator;
    }

    /**
     * Writes every key in values to the row with this _id; true only when exactly one row changed,
     * so it is false while rowId is 0 or -1.
     */
    boolean updateRow()
    {
        return this.database.getDatabase().update("daily", this.values, "_id=" + this.rowId, null) == 1;
    }

    public Tariff getSystemCalculator()
    {
        return this.system.getCompareTariff();
    }

    public DateTime getDay()
    {
        if (this.day == null)
        {
            this.day = DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(this.values.getAsString("date"));
        }

        return this.day;
    }

    @SuppressLint("SimpleDateFormat")
    public String formatDay(String format)
    {
        return this.getDay().toString(format);
    }

    /**
     * Blanks both fetch timestamps in the row, so readers that parse them see "never fetched",
     * then deletes the day's intraday rows; true when at least one was deleted.
     */
    @SuppressLint("SimpleDateFormat")
    public boolean clearIntradays()
    {
        this.values.put("intraday_fetchTS", "");
        this.values.put("insolation_fetchTS", "");
        this.updateRow();
        return this.database.getDatabase().delete("intraday", "fk_day_rowid=" + this.rowId, null) > 0;
    }

    /**
     * Null and "NaN" read as 0, and the value is boxed into a Long.
     */
    public Long getConsumption()
    {
        String e = this.values.getAsString("energyConsumption");
        return e == null ? 0L : (e.equals("NaN") ? 0L : Long.parseLong(e));
    }

    /**
     * Divides by 1000 before formatting, e.g. 12345 with pattern "0.0" gives "12.3".
     */
    public String formatConsumption(DecimalFormat df)
    {
        return df.format(this.getConsumption().floatValue() / 1000.0F);
    }

    public long getExported()
    {
        String e = this.values.getAsString("energyExported");
        return e == null ? 0L : (e.equals("NaN") ? 0L : Long.parseLong(e));
    }

    public long getGenerated()
    {
        String e = this.values.getAsString("energyGenerated");
        return e == null ? 0L : (e.equals("NaN") ? 0L : Long.parseLong(e));
    }

    public String formatGenerated(DecimalFormat df)
    {
        return df.format((float) this.getGenerated() / 1000.0F);
    }

    /**
     * Sums the peak, off-peak and shoulder imports; the high-shoulder import is not part of this
     * total.
     */
    public Long getTotalImport()
    {
        return this.getImportPeak() + this.getImportOffPeak() + this.getImportShoulder();
    }

    /**
     * For past days returns the stored energyInsolation (null or "NaN" give 0). For today it may
     * first fetch insolation, returning 0 if that fetch throws, then takes the latest non-null
     * intraday insolationEnergy at or before a cutoff: the current time when total is true,
     * otherwise the start of tomorrow, which takes in rows dated later today.
     */
    public long getInsolation(Boolean total)
    {
        if (this.isToday())
        {
            DateTime de = new DateTime();
            if (!total)
            {
                de = new DateTime().plusDays(1).withTimeAtStartOfDay();
            }

            HttpClient httpClient = new HttpClient();
            if (this.needsInsolationFetch())
            {
                try
                {
                    // When the system is not a supporter no fetch happens and the value comes from
                    // whatever intraday rows already exist.
                    if (this.system.isIxlaviaSupporter())
                    {
                        IxlaViaApi.fetchInsolation(this, false, httpClient);
                        this.updateRow();
                    }
                }
                catch (Exception e)
                {
                    return 0L;
                }
            }

            // The cutoff is formatted "yyyyMMdd HH:mm:ss"; this fixed-width text sorts in time
            // order, so the string comparison on date works as a time comparison.
            Cursor rowCursor = this.database.getDatabase().rawQuery("select insolationEnergy from intraday where fk_day_rowid = ?  and date <= ?  and insolationEnergy is not null order by date desc LIMIT 1", new String[]{String.valueOf(this.rowId), de.toString("yyyyMMdd HH:mm:ss")});

            long insolation;
            try
            {
                rowCursor.moveToFirst();

                if (!rowCursor.isBeforeFirst() && !rowCursor.isNull(0))
                {
                    insolation = rowCursor.getLong(0);
                } else
                {
                    insolation = 0L;
                }
            }
            finally
            {
                if (rowCursor != null)
                {
                    try
                    {
                        rowCursor.close();
                    }
                    catch (Throwable ignored)
                    {
                    }
                }

            }

            rowCursor.close();
            return insolation;
        } else
        {
            String i = this.values.getAsString("energyInsolation");
            return i == null ? 0L : (i.equals("NaN") ? 0L : Long.parseLong(i));
        }
    }

    /**
     * Export minus the three-part import total, e.g. exported 5000 with imports 2000, 1000 and 500
     * gives 1500.
     */
    public Long getExportBalance()
    {
        return this.getExported() - this.getTotalImport();
    }

    /**
     * Parsed once and cached; stays null while fetchTS is absent or empty.
     */
    public DateTime getFetchTime()
    {
        if (this.fetchTime == null && this.values.containsKey("fetchTS"))
        {
            String s = this.values.getAsString("fetchTS");
            if (s != null && !s.isEmpty())
            {
                this.fetchTime = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss").parseDateTime(this.values.getAsString("fetchTS"));
            }
        }

        return this.fetchTime;
    }

    /**
     * The rate-based cases multiply a tariff rate by the energy divided by 1000 and then divide by
     * 100; import and service charges are negated. For example an export rate of 10 with 12000
     * exported gives 10 × 12 / 100 = 1.2. The combined cases add the results of this same method
     * for the named series types.
     */
    public float getValue(SeriesType dataType)
    {
        // the cases are ordinals of SeriesType
        switch (dataType.ordinal())
        {
            case 14:
                return (float) this.getGenerated();
            case 15:
                return (float) this.getConsumption();
            case 16:
            {
                // A stale flag refreshes all three 30-day averages together, marks them fresh and
                // saves the row, so later calls read the stored values without querying period
                // totals again.
                String genAverage = this.values.getAsString("energyGen30DayAvg");
                if (this.isAvgStale())
                {
                    this.values.put("energyGen30DayAvg", this.getGenerationAverage(30));
                    this.values.put("energyCon30DayAvg", this.getConsumptionAverage(30));
                    this.values.put("energyExp30DayAvg", this.getExportAverage(30));
                    this.setAvgStale(false);
                    this.updateRow();
                    genAverage = this.values.getAsString("energyGen30DayAvg");
                }

                // A null average, such as one left by empty period totals, reads as 0.
                return genAverage == null ? 0.0F : (float) Long.parseLong(genAverage);
            }
            case 17:
            {
                String conAverage = this.values.getAsString("energyCon30DayAvg");
                if (this.isAvgStale())
                {
                    this.values.put("energyGen30DayAvg", this.getGenerationAverage(30));
                    this.values.put("energyCon30DayAvg", this.getConsumptionAverage(30));
                    this.values.put("energyExp30DayAvg", this.getExportAverage(30));
                    this.setAvgStale(false);
                    this.updateRow();
                    conAverage = this.values.getAsString("energyCon30DayAvg");
                }

                return conAverage == null ? 0.0F : (float) Long.parseLong(conAverage);
            }
            case 37:
                return (float) this.system.getAverageEnergy(this.getDay());
            case 38:
                return (float) this.system.getAverageDailyEnergy(this.getDay());
            case 40:
                return (float) this.getInsolation(true);
            case 41:
                return (float) this.getImportPeak();
            case 42:
                return (float) this.getImportOffPeak();
            case 43:
                return (float) this.getImportShoulder();
            case 44:
                return (float) this.getImportHighShoulder();
            case 45:
                // Consumption minus the three-part import when generation differs from export,
                // e.g. 10000 minus 3500 gives 6500; when they are equal the result is 0.
                return this.isGeneratedEqualExported() ? 0.0F : (float) (this.getConsumption() - this.getImportPeak() - this.getImportOffPeak() - this.getImportShoulder());
            case 54:
                return (float) this.getExported();
            case 55:
            {
                String expAverage = this.values.getAsString("energyExp30DayAvg");
                if (this.isAvgStale())
                {
                    this.values.put("energyGen30DayAvg", this.getGenerationAverage(30));
                    this.values.put("energyCon30DayAvg", this.getConsumptionAverage(30));
                    this.values.put("energyExp30DayAvg", this.getExportAverage(30));
                    this.setAvgStale(false);
                    this.updateRow();
                    expAverage = this.values.getAsString("energyExp30DayAvg");
                }

                return expAverage == null ? 0.0F : (float) Long.parseLong(expAverage);
            }
            case 56:
                return (float) this.getTotalImport();
            case 57:
                return (float) this.getExportBalance();
            case 58:
                // When generation equals export the whole generation is returned; otherwise the
                // export balance, floored at 0, e.g. a balance of -800 gives 0.
                return this.isGeneratedEqualExported() ? (float) this.getGenerated() : (this.getExportBalance() >= 0L ? (float) this.getExportBalance() : 0.0F);
            case 59:
                // The mirror of the case above: a positive balance gives 0 and a negative one is
                // returned as is, e.g. -800 stays -800; equal generation and export returns the
                // consumption negated.
                return this.isGeneratedEqualExported() ? (float) (-1L * this.getConsumption()) : (this.getExportBalance() > 0L ? 0.0F : (float) this.getExportBalance());
            case 63:
                return this.isGeneratedEqualExported() ? 0.0F : (float) (this.getGenerated() - this.getExported());
            case 69:
                return this.getCalculator().getExportRate().floatValue() * (this.getExported() / 1000.0F) / 100.0F;
            case 70:
                return this.getCalculator().getImportRatePeak().floatValue() * (this.getImportPeak().floatValue() / 1000.0F) / 100.0F * -1.0F;
            case 71:
                return this.getCalculator().getImportRateOffPeak().floatValue() * (this.getImportOffPeak().floatValue() / 1000.0F) / 100.0F * -1.0F;
            case 72:
                return this.getCalculator().getImportRateShoulder().floatValue() * (this.getImportShoulder().floatValue() / 1000.0F) / 100.0F * -1.0F;
            case 73:
                return this.getCalculator().getImportRateHighShoulder().floatValue() * (this.getImportHighShoulder().floatValue() / 1000.0F) / 100.0F * -1.0F;
            case 74:
                return this.getValue(SeriesType.DAILY_IMPORT_PEAK_VALUE) + this.getValue(SeriesType.DAILY_IMPORT_OFFPEAK_VALUE) + this.getValue(SeriesType.DAILY_IMPORT_SHOULDER_VALUE) + this.getValue(SeriesType.DAILY_IMPORT_HIGHSHOULDER_VALUE) + this.getValue(SeriesType.DAILY_SERVICE_CHARGE);
            case 75:
                return this.getCalculator().getDailyService().floatValue() / 100.0F * -1.0F;
            case 76:
                return this.getValue(SeriesType.DAILY_EXP_VALUE) + this.getValue(SeriesType.DAILY_IMPORT_VALUE);
            case 96:
                return this.getValue(SeriesType.DAILY_IMPORT_COMPARE_PEAK_VALUE) + this.getValue(SeriesType.DAILY_IMPORT_COMPARE_OFFPEAK_VALUE) + this.getValue(SeriesType.DAILY_IMPORT_COMPARE_SHOULDER_VALUE) + this.getValue(SeriesType.DAILY_IMPORT_COMPARE_HIGHSHOULDER_VALUE) + this.getValue(SeriesType.DAILY_COMPARE_SERVICE_CHARGE);
            case 97:
                return this.getSystemCalculator().getExportRate().floatValue() * (this.getExported() / 1000.0F) / 100.0F;
            case 107:
                return this.getSystemCalculator().getImportRatePeak().floatValue() * (this.getImportPeak().floatValue() / 1000.0F) / 100.0F * -1.0F;
            case 108:
                return this.getSystemCalculator().getImportRateOffPeak().floatValue() * (this.getImportOffPeak().floatValue() / 1000.0F) / 100.0F * -1.0F;
            case 109:
                return this.getSystemCalculator().getImportRateShoulder().floatValue() * (this.getImportShoulder().floatValue() / 1000.0F) / 100.0F * -1.0F;
            case 110:
                return this.getSystemCalculator().getImportRateHighShoulder().floatValue() * (this.getImportHighShoulder().floatValue() / 1000.0F) / 100.0F * -1.0F;
            case 111:
                return this.getSystemCalculator().getDailyService().floatValue() / 100.0F * -1.0F;
            case 112:
                return this.getValue(SeriesType.DAILY_EXP_COMPARE_VALUE) + this.getValue(SeriesType.DAILY_IMPORT_COMPARE_VALUE);
            default:
                return 0.0F;
        }
    }

    public Long getImportOffPeak()
    {
        String e = this.values.getAsString("energy_import_offpeak");
        return e == null ? 0L : (e.equals("NaN") ? 0L : Long.parseLong(e));
    }

    public Long getImportPeak()
    {
        String e = this.values.getAsString("energy_import_peak");
        return e == null ? 0L : (e.equals("NaN") ? 0L : Long.parseLong(e));
    }

    public Long getImportShoulder()
    {
        String e = this.values.getAsString("energy_import_shoulder");
        return e != null && !e.equals("NaN") ? Long.parseLong(e) : 0L;
    }

    /**
     * True while insolation_fetchTS is absent or empty; once a time has been parsed it is cached,
     * so this instance then always reports false.
     */
    public boolean needsInsolationFetch()
    {
        if (this.insolationFetchTime == null && this.values.containsKey("insolation_fetchTS"))
        {
            String s = this.values.getAsString("insolation_fetchTS");
            if (s != null && !s.isEmpty())
            {
                this.insolationFetchTime = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss").parseDateTime(this.values.getAsString("insolation_fetchTS"));
            }
        }

        return this.insolationFetchTime == null;
    }

    /**
     * A day never fetched is stale. A past day is also stale when its fetch time's date equals the
     * day's own, while today is never stale once fetched.
     */
    public boolean isStaleIntraday()
    {
        return this.getIntradayFetchTime() == null ? true : (!this.isToday() && this.getIntradayFetchTime().toLocalDate().equals(this.getDay().toLocalDate()));
    }

    /**
     * Downloads and stores the day's interval readings. A failed HTTP fetch is rethrown unless
     * offline is set, in which case the empty response yields no records. With nofetch the parsing
     * and the intraday timestamp update are skipped, but an insolation fetch can still run with
     * nofetch passed on. Rows that lack a required field, or have an unparsable date and time,
     * make the whole call throw after the earlier rows have been saved.
     */
    public void fetchIntraday(boolean nofetch, HttpClient httpClient, boolean offline) throws IOException, ParseException
    {
        SimpleDateFormat fmtTS = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        String url = IxlaViaApi.getBaseUrl() + "/service/r2/getstatus.jsp?key=" + IxlaViaApi.getSystemKey(this.getSystem()) + "&sid=" + IxlaViaApi.getSystemId(this.getSystem()) + "&d=" + this.getDay().toString("yyyyMMdd") + "&h=1" + "&asc=1" + "&ext=1" + "&limit=" + 288 + "&from=" + "00:00";
        String alt_sid = IxlaViaApi.getAlternateSystemId(this.getSystem());
        // The alternate id is appended only when non-empty.
        if (alt_sid.length() > 0)
        {
            url = url + "&sid1=" + alt_sid;
        }

        // A sample system replaces the whole URL built above, so the key, alternate id and ext
        // parameter are not sent.
        if (this.getSystem().isSampleSystem())
        {
            url = IxlaViaApi.getSampleBaseUrl() + "/getstatus.php?sid=" + this.getSystem().getSystemId() + "&d=" + this.getDay().toString("yyyyMMdd") + "&h=1" + "&asc=1" + "&limit=" + 288 + "&from=" + "00:00";
        }

        String csv = "";

        try
        {
            csv = httpClient.fetch(url);
        }
        catch (IOException e)
        {
            if (!offline)
            {
                throw e;
            }
        }

        // The rate-limit reply text is not parsed as data.
        if (!nofetch && !csv.equals("Forbidden 403: Exceeded 300 requests per hour"))
        {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd HH:mm");
            SimpleDateFormat fmtSQL = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            String[] lines = csv.split(";");
            // baseline for the consumption average
            IntradayRecord last = null;
            // record before the current one, for the running value total
            IntradayRecord previous = null;
            IntradayRecord f = null;
            // One timestamp shared by every record of this download.
            String TS = fmtSQL.format(Calendar.getInstance().getTime());

            for (int j = 0; j < lines.length; ++j)
            {
                String[] vals = lines[j].split(",");
                // Skips a line whose first field is the whole response, i.e. a reply with no ';'
                // or ',' in it; an empty response splits into one empty line that is skipped this
                // way.
                if (!vals[0].equals(csv))
                {
                    long timespan = 0L;
                    long energySpan = 0L;
                    ContentValues values = new ContentValues();
                    // Fields 0 and 1 are the date and the HH:mm time, stored as "yyyyMMdd
                    // HH:mm:ss"; fields 3, 6 and 10 are not stored.
                    values.put("date", fmtSQL.format(fmt.parse(vals[0] + " " + vals[1])));
                    values.put("energy", vals[2]);
                    values.put("instant", vals[4]);
                    values.put("average", vals[5]);
                    values.put("consumeTotal", vals[7]);
                    values.put("consumeInstant", vals[8]);
                    values.put("temperature", vals[9]);

                    try
                    {
                        // Optional fields 11 to 16 are put in order until the first missing index,
                        // e.g. a 13-field row stores only extendedValue1 and extendedValue2.
                        values.put("extendedValue1", vals[11]);
                        values.put("extendedValue2", vals[12]);
                        values.put("extendedValue3", vals[13]);
                        values.put("extendedValue4", vals[14]);
                        values.put("extendedValue5", vals[15]);
                        values.put("extendedValue6", vals[16]);
                    }
                    catch (ArrayIndexOutOfBoundsException ignored)
                    {
                    }

                    values.put("fetchTS", TS);
                    f = new IntradayRecord(this, values);
                    // The first record becomes the baseline and gets no consumeAverage. After
                    // that, the baseline moves only when consumeTotal has risen, so a flat stretch
                    // is folded into the next rise.
                    if (last != null)
                    {
                        timespan = Minutes.minutesBetween(last.getDate(), f.getDate()).getMinutes();
                        energySpan = f.getConsumeTotal() - last.getConsumeTotal();
                    } else
                    {
                        last = f;
                    }

                    if (energySpan > 0L)
                    {
                        // Rise per minute times 60, e.g. 250 over 5 minutes gives 250 / 5 × 60 =
                        // 3000; after 10 flat minutes then a rise of 100, the span is 15 minutes
                        // and gives 400.
                        f.putLong("consumeAverage", (long) ((double) energySpan / (double) timespan * 60.0D));
                        f.save();
                        last = f;
                    }

                    double valueGenerate = f.getValue(SeriesType.INTRA_IMPORT_VALUE);
                    double valueConsume = f.getValue(SeriesType.INTRA_EXPORT_VALUE);
                    f.putDouble("valueGenerate", valueConsume);
                    f.putDouble("valueConsume", valueGenerate);
                    f.save();
                    if (previous != null)
                    {
                        // Running total of both interval values; the first record starts from the
                        // daily service charge, e.g. a charge of -0.5 plus -0.10 and 0.02 gives
                        // -0.58, and a next interval of -0.05 brings it to -0.63.
                        f.putDouble("valueTotal", previous.getValueTotal() + valueConsume + valueGenerate);
                    } else
                    {
                        f.putDouble("valueTotal", valueConsume + valueGenerate + this.getValue(SeriesType.DAILY_SERVICE_CHARGE));
                    }

                    f.save();
                    previous = f;
                }
            }
        }

        // Insolation is fetched only until insolation_fetchTS has been set.
        if (this.getSystem().isIxlaviaSupporter() && this.needsInsolationFetch())
        {
            IxlaViaApi.fetchInsolation(this, nofetch, httpClient);
        }

        if (!nofetch)
        {
            Calendar fetchCalendar = Calendar.getInstance();
            String fetchTS = fmtTS.format(fetchCalendar.getTime());
            // Stamping the fetch time with today's date makes a day fetched during itself stale
            // once it has passed, so the completed day is fetched again once.
            this.values.put("intraday_fetchTS", fetchTS);
            this.updateRow();
        }

    }

    /**
     * Parsed once and cached; null while intraday_fetchTS is absent or empty, which
     * isStaleIntraday reads as never fetched.
     */
    public DateTime getIntradayFetchTime()
    {
        if (this.intradayFetchTime == null && this.values.containsKey("intraday_fetchTS"))
        {
            String s = this.values.getAsString("intraday_fetchTS");
            if (s != null && !s.isEmpty())
            {
                this.intradayFetchTime = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss").parseDateTime(this.values.getAsString("intraday_fetchTS"));
            }
        }

        return this.intradayFetchTime;
    }

    /**
     * Upserts the daily row from newValues, which must hold "date" as yyyyMMdd because getDay
     * parses it for the lookup. With no match the row is inserted; otherwise the existing _id is
     * taken and only the columns present in newValues are overwritten.
     */
    @SuppressLint("SimpleDateFormat")
    public DailyEnergy(DBSystem s, ContentValues newValues)
    {
        this.system = s;
        this.database = s.getDbHandle();
        this.values.putAll(newValues);
        this.values.put("fk_system_rowid", s.getRowId());
        Cursor c = this.database.getDatabase().rawQuery("select _id from daily where fk_system_rowid = ? and date = ?", new String[]{s.getRowId().toString(), this.getDay().toString("yyyyMMdd")});
        if (c.getCount() == 0)
        {
            c.close();
            this.insertRow();
        } else
        {
            c.moveToFirst();
            this.rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
            c.close();
            this.updateRow();
        }

    }
}
