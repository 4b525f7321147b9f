/*
 * Builds and reads a table of up to six formatted values per timestamp for one chart column,
 * stored as byoDataListCacheItem rows. The constructor fixes the key: the column, a day-aligned
 * start and end, the group type and the drill period. rebuild() lists the timestamps the table
 * should hold and lets each series in column slots 2 to 7 write its value into a String[6] per
 * timestamp. It then deletes the earlier rows under the same key and writes new ones. queryCache()
 * reads back with the same five key values. The timestamps list and values map are working state
 * shared by rebuild and the fill methods, cleared on each rebuild.
 */
package app.graph2;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import au.id.mcdonalds.ixlavia.R;

import app.byo.Column;
import app.byo.DataListCacheItem;
import app.byo.Series;
import app.energy.DBSystem;
import app.energy.DailyEnergy;
import app.energy.EnergyPeriodStats;
import app.energy.IntradayRecord;
import app.byo.SeriesType;

import org.joda.time.DateTime;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ColumnCache {

    private final ApplicationContext context;

    /**
     * These fields are public and mutable, and rebuild and queryCache read them at call time, so
     * changing them between the two calls makes the query miss the rows rebuild wrote. Assigning
     * start or end directly skips the day alignment done in the constructor.
     */
    public Column settings = null;
    public DateTime start = null;
    public DateTime end = null;
    public SummaryPeriod dayGroupType = null;
    public ChartInterval drillPeriod = null;

    /**
     * Formatted timestamps, in the dateFormat pattern, that the current rebuild accepts; the fill
     * methods store a value only when its shifted date formats to one of these strings.
     */
    private final List timestamps = new ArrayList();
    /**
     * Maps a formatted timestamp to a String[6]; slot i holds the value of the series in column
     * slot i + 2, so slot 0 belongs to column 2 and slot 5 to column 7.
     */
    private final HashMap values = new HashMap();

    /**
     * The pattern keeps seconds, so matching between timestamps and data rows is exact to the
     * second, and these zero-padded strings sort in time order as text. SimpleDateFormat is not
     * thread-safe, so this instance must stay on one thread.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    /**
     * Holds intraday rows per system and day, so the six fillDaily calls of one rebuild load each
     * of these only once.
     */
    private final HashMap rowsByStart = new HashMap();

    public ColumnCache(ApplicationContext context, Column settings, DateTime start, DateTime end, SummaryPeriod dayGroupType, ChartInterval drillPeriod) {
        this.context = context;
        this.settings = settings;
        // Start moves back to midnight, and end moves forward to the last millisecond of its own
        // day; an end at 14:30 becomes 23:59:59.999 of that day. Both are then used unchanged as
        // cache key values.
        this.start = start.withTimeAtStartOfDay();
        this.end = end.plusDays(1).withTimeAtStartOfDay().minusMillis(1);
        this.dayGroupType = dayGroupType;
        this.drillPeriod = drillPeriod;
        // INTRADAY is stored as NONE, so an INTRADAY request and a NONE request share the same
        // cache rows.
        if (drillPeriod.equals(ChartInterval.INTRADAY)) this.drillPeriod = ChartInterval.NONE;
    }

    /**
     * Fills one column slot with one value per day. The query range is moved back by the series'
     * period shift in years, and each returned day is moved forward again, so a shifted series
     * lines up with the unshifted timestamps. With a shift of 1, the row for a day one year
     * earlier is stored under the timestamp of the matching current day.
     */
    private void fillByRange(int columnIndex, DateTime start, DateTime end) {

        Series series = settings.findSeries(columnIndex);

        if (series != null) {
            try {

                Format format;
                // List formats w and Wh both use SiNumberFormat, and any other list format is
                // taken as a DecimalFormat pattern. An invalid pattern throws into the catch below
                // and leaves this slot empty.
                if (series.getListFormat().equals("w")) {
                    format = new SiNumberFormat();
                } else if (series.getListFormat().equals("Wh")) {
                    format = new SiNumberFormat();
                } else {
                    format = new DecimalFormat(series.getListFormat());
                }

                // For built-in schemes, turning off the prefGraphing_WattsFormatter preference
                // (default on) switches every series here to KiloWattFormatter, whatever its list
                // format.
                if (series.axis.column.row.scheme.isBuiltIn()) {
                    if (!context.prefs.getBoolean("prefGraphing_WattsFormatter", true)) {
                        format = new KiloWattFormatter();
                    }
                }

                DateTime dayStart = start.minusYears(series.getPeriodShift()).withTimeAtStartOfDay();
                // The end bound is the midnight after end's day, so the final day falls inside the
                // requested range.
                DateTime dayEnd = end.minusYears(series.getPeriodShift()).plusDays(1).withTimeAtStartOfDay();

                ArrayList<DailyEnergy> dayRows = (ArrayList<DailyEnergy>) context.getStatsCache().getOrCreateById(series.getSystemRowId()).getDays(dayStart.toDate(), dayEnd.toDate());
                for (DailyEnergy dayRow : dayRows) {

                    DateTime dayBound = new DateTime(dayRow.getDay()).plusYears(series.getPeriodShift());
                    // Days with no matching timestamp are skipped, so data outside the timestamps
                    // built in rebuild never enters values.
                    if (timestamps.contains(dateFormat.format(dayBound.toDate()))) {

                        String[] values__1__ = new String[6];
                        if (values.containsKey(dateFormat.format(dayBound.toDate()))) {
                            values__1__ = (String[]) values.get(dateFormat.format(dayBound.toDate()));
                        }

                        if (values__1__ == null) {
                            values__1__ = new String[6];
                        }

                        // The stored text is the measure times the series factor; a measure of
                        // 2500 with factor 0.001 and list format 0.00 gives 2.50. Slots already
                        // written by other columns for the same key are kept, because the existing
                        // array is reused.
                        values__1__[columnIndex - 2] = format.format(dayRow.getValue(series.getMeasure()) * series.getFactor().floatValue());
                        values.put(dateFormat.format(dayBound.toDate()), values__1__);

                    }

                }

            } catch (Exception e) {
                // Any exception ends this column's fill, but values already stored for earlier
                // days remain.
                e.printStackTrace();
            }

        }

    }

    /**
     * Follows the same flow as fillByRange, for week, month or year rows chosen by dayGroupType
     * ordinal 1, 2 or 3; any other ordinal yields no rows. The period shift is applied in that
     * same unit: back on the query bounds, then forward on each row's endDate.
     */
    private void fillByGroup(int columnIndex, DateTime start, DateTime end) {

        Series series = settings.findSeries(columnIndex);

        if (series != null) {
            try {

                Format format;
                if (series.getListFormat().equals("w")) {
                    format = new SiNumberFormat();
                } else if (series.getListFormat().equals("Wh")) {
                    format = new SiNumberFormat();
                } else {
                    format = new DecimalFormat(series.getListFormat());
                }

                if (series.axis.column.row.scheme.isBuiltIn()) {
                    // Here the kilowatt switch applies only when the list format is Wh as well.
                    if (!context.prefs.getBoolean("prefGraphing_WattsFormatter", true) && series.getListFormat().equals("Wh")) {
                        format = new KiloWattFormatter();
                    }
                }

                DateTime start2 = start.withTimeAtStartOfDay();
                DateTime end2 = end.plusDays(1).withTimeAtStartOfDay();

                List groupRows;
                DBSystem dbSystem = context.getStatsCache().getOrCreateById(series.getSystemRowId());
                switch (this.dayGroupType.ordinal()) {
                    case 1:
                        DateTime weekStart = start2.minusWeeks(series.getPeriodShift());
                        DateTime weekEnd = end2.minusWeeks(series.getPeriodShift());
                        groupRows = dbSystem.getWeeks(weekStart.toDate(), weekEnd.toDate());
                        break;
                    case 2:
                        DateTime monthStart = start2.minusMonths(series.getPeriodShift());
                        DateTime monthEnd = end2.minusMonths(series.getPeriodShift());
                        groupRows = dbSystem.getMonths(monthStart.toDate(), monthEnd.toDate());
                        break;
                    case 3:
                        DateTime yearStart = start2.minusYears(series.getPeriodShift());
                        DateTime yearEnd = end2.minusYears(series.getPeriodShift());
                        groupRows = dbSystem.getYears(yearStart.toDate(), yearEnd.toDate());
                        break;
                    default:
                        groupRows = new ArrayList();
                        break;
                }

                for (EnergyPeriodStats groupRow : (List<EnergyPeriodStats>) groupRows) {

                    // Rows are matched by their end date, which must format to the same string as
                    // one of the last-day timestamps that rebuild builds for grouped columns.
                    DateTime periodDate = new DateTime(groupRow.endDate);

                    switch (this.dayGroupType.ordinal()) {
                        case 1:
                            periodDate = periodDate.plusWeeks(series.getPeriodShift());
                            break;
                        case 2:
                            periodDate = periodDate.plusMonths(series.getPeriodShift());
                            break;
                        case 3:
                            periodDate = periodDate.plusYears(series.getPeriodShift());
                            break;
                    }

                    if (timestamps.contains(dateFormat.format(periodDate.toDate()))) {

                        String[] values__1__ = new String[6];
                        if (values.containsKey(dateFormat.format(periodDate.toDate()))) {
                            values__1__ = (String[]) values.get(dateFormat.format(periodDate.toDate()));
                        }

                        if (values__1__ == null) {
                            values__1__ = new String[6];
                        }

                        values__1__[columnIndex - 2] = format.format(groupRow.getValue(series.getMeasure()) * series.getFactor().floatValue());
                        values.put(dateFormat.format(periodDate.toDate()), values__1__);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Fills one column slot from the intraday rows of a single day: the day of start moved back by
     * the period shift in days. Each row is moved forward by the same shift before matching.
     */
    private void fillDaily(int columnIndex, DateTime start) {

        Series series = settings.findSeries(columnIndex);

        if (series != null) {
            try {

                Format format;
                if (series.getListFormat().equals("w")) {
                    format = new SiNumberFormat();
                } else if (series.getListFormat().equals("Wh")) {
                    format = new SiNumberFormat();
                } else {
                    format = new DecimalFormat(series.getListFormat());
                }

                //Change this to optionally use Kilowatts
                if (series.axis.column.row.scheme.isBuiltIn()) {
                    if (!this.context.prefs.getBoolean("prefGraphing_WattsFormatter", true)) {
                        Log.d("ColumnCache", "KiloWattFormat Used Instead");
                        format = new KiloWattFormatter();
                    }
                }

                DateTime start2 = start.minusDays(series.getPeriodShift()).withTimeAtStartOfDay();

                DBSystem dbSystem = context.getStatsCache().getOrCreateById(series.getSystemRowId());
                DailyEnergy energy = new DailyEnergy(dbSystem, start2.toDate(), false);

                ArrayList dayRows;
                // The key is the system row id plus the day's start, so columns that read the same
                // system and day share one load.
                String key = series.getSystemRowId() + " " + new DateTime(energy.getDay());
                // A day loaded by an earlier column for the same system in the same rebuild is
                // reused instead of calling loadIntradays again.
                if (this.rowsByStart.containsKey(key)) {
                    dayRows = (ArrayList) this.rowsByStart.get(key);
                } else {
                    // A null result is cached too, and is treated below as a day without rows.
                    dayRows = energy.loadIntradays(series);
                    this.rowsByStart.put(key, dayRows);
                }

                if (dayRows != null) {
                    for (IntradayRecord dayRow : (ArrayList<IntradayRecord>) dayRows) {

                        DateTime dayBound = new DateTime(dayRow.getDate()).plusDays(series.getPeriodShift());
                        if (timestamps.contains(dateFormat.format(dayBound.toDate()))) {

                            String[] values__1__ = new String[6];
                            if (values.containsKey(dateFormat.format(dayBound.toDate()))) {
                                values__1__ = (String[]) values.get(dateFormat.format(dayBound.toDate()));
                            }

                            if (values__1__ == null) {
                                values__1__ = new String[6];
                            }

                            values__1__[columnIndex - 2] = format.format(dayRow.getValue(series.getMeasure()) * series.getFactor().floatValue());

                            values.put(dateFormat.format(dayBound.toDate()), values__1__);

                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Rebuilds the cache from repository data. It builds a list of timestamps, fills a set of string arrays
     * with values from each Series and stores them as cache items.
     */
    public void rebuild() {

        new DateTime();

        //Table storage
        timestamps.clear();
        // Both tables are cleared first, so values from an earlier rebuild never mix into this
        // one. A column without series therefore ends with no rows after the delete below.
        values.clear();

        if (settings.hasSeries()) {

            DateTime start = this.start;
            DateTime end = this.end;
            String debugName = settings.getColumnType().name();
            String debugRowName = settings.row.getName();
            // The column type ordinal picks the build: 0 builds intraday rows of one day, 1 builds
            // one row per day, and 2 builds one row per week, month or year. Any other ordinal
            // adds nothing.
            switch (settings.getColumnType().ordinal()) {
                case 0:

                    //Limit the data to the current time if we are getting the current day
                    DateTime today = new DateTime().withTimeAtStartOfDay();
                    // When start is today, end becomes now, so timestamp generation below stops at
                    // the current time; the built-in branch does not read end.
                    if (today.equals(start.withTimeAtStartOfDay())) {
                        end = new DateTime();
                    }

                    //Built-in schemes read the intraday data of their first system
                    if (settings.row.scheme.isBuiltIn()) {
                        try {

                            //Use the first system of the scheme
                            List<DBSystem> systems = settings.row.scheme.getSystems();
                            // An empty systems list throws here and the catch leaves values empty,
                            // so only the delete takes effect.
                            DBSystem dbSystem = systems.get(0);
                            DailyEnergy energy = new DailyEnergy(dbSystem, start.toDate(), false);

                            //Filter according to the type of view we are using
                            ArrayList<IntradayRecord> intradays;
                            // The row name selects the filter code passed to filterIntradays; a
                            // name matching none of these, including Import/Export $$, uses code
                            // 1.
                            if (settings.row.getName().equals(context.getString(R.string.generation))) {
                                intradays = energy.filterIntradays(2);
                            } else if (settings.row.getName().equals(context.getString(R.string.consumption))) {
                                intradays = energy.filterIntradays(5);
                            } else if (settings.row.getName().equals("Import/Export")) {
                                intradays = energy.filterIntradays(8);
                            } else if (settings.row.getName().equals(context.getString(R.string.instant_gvc))) {
                                intradays = energy.filterIntradays(9);
                            } else if (settings.row.getName().equals(context.getString(R.string.extended_values))) {
                                intradays = energy.filterIntradays(11);
                            } else {
                                intradays = energy.filterIntradays(1);
                            }

                            // This branch adds no timestamps, and every filtered record is stored
                            // under its own formatted date.
                            for (IntradayRecord dayRecord : intradays) {

                                DateTime dataDate = new DateTime(dayRecord.getDate());
                                String[] newitem = new String[6];
                                if (values.containsKey(dateFormat.format(dataDate.toDate()))) {
                                    newitem = (String[]) values.get(dateFormat.format(dataDate.toDate()));
                                }

                                if (newitem == null) {
                                    newitem = new String[6];
                                }

                                //The data is loaded according to the type of view we have selected
                                if (settings.row.getName().equals(context.getString(R.string.generation))) {
                                    if (dbSystem.usesInstantPower()) {
                                        newitem[0] = dayRecord.formatInstant("0");
                                    } else {
                                        // Without instant power the average is shown instead;
                                        // DecimalFormat 0 rounds half-even, so 12.5 becomes 12.
                                        newitem[0] = new DecimalFormat("0").format((float) dayRecord.getAverage());
                                    }
                                    newitem[1] = new DecimalFormat("0").format((float) dayRecord.getExportCapped());
                                    newitem[2] = new DecimalFormat("0").format((float) dayRecord.getNetAverage().longValue());
                                    newitem[3] = new DecimalFormat("0").format((float) dayRecord.getEnergy());
                                    newitem[4] = new DecimalFormat("0.0").format(dayRecord.getTemperature());
                                } else if (settings.row.getName().equals(context.getString(R.string.consumption))) {
                                    newitem[0] = new DecimalFormat("0").format((float) dayRecord.getConsumeAverage());
                                    newitem[1] = new DecimalFormat("0").format((float) dayRecord.getConsumeCapped());
                                    newitem[2] = new DecimalFormat("0").format((float) dayRecord.getConsumeNet().longValue());
                                    newitem[3] = new DecimalFormat("0").format((float) dayRecord.getConsumeTotal().longValue());
                                } else if (settings.row.getName().equals(context.getString(R.string.instant_gvc))) {
                                    newitem[0] = dayRecord.formatInstant("0");
                                    newitem[1] = new DecimalFormat("0").format((float) dayRecord.getConsumeInstant());
                                } else if (settings.row.getName().equals(context.getString(R.string.extended_values))) {
                                    newitem[0] = new DecimalFormat("0").format(dayRecord.getExtendedValue1());
                                    newitem[1] = new DecimalFormat("0").format(dayRecord.getExtendedValue2());
                                    newitem[2] = new DecimalFormat("0").format(dayRecord.getExtendedValue3());
                                    newitem[3] = new DecimalFormat("0").format(dayRecord.getExtendedValue4());
                                    newitem[4] = new DecimalFormat("0").format(dayRecord.getExtendedValue5());
                                    newitem[5] = new DecimalFormat("0").format(dayRecord.getExtendedValue6());
                                } else if (settings.row.getName().equals("Import/Export")) {
                                    newitem[0] = new DecimalFormat("0").format((float) dayRecord.getNegativeSurplus());
                                    newitem[1] = new DecimalFormat("0").format((float) dayRecord.getPositiveSurplus());
                                    // Slot 2 is energy minus total consumption; for example, 5200
                                    // and 3100 give 2100.
                                    newitem[2] = new DecimalFormat("0").format((float) (dayRecord.getEnergy() - dayRecord.getConsumeTotal().longValue()));
                                } else if (settings.row.getName().equals("Import/Export $$")) {
                                    newitem[0] = new DecimalFormat("0.000").format(dayRecord.getValue(SeriesType.INTRA_IMPORT_VALUE));
                                    newitem[1] = new DecimalFormat("0.000").format(dayRecord.getValue(SeriesType.INTRA_EXPORT_VALUE));
                                    newitem[2] = new DecimalFormat("0.00").format(dayRecord.getValue(SeriesType.INTRA_TOTAL_VALUE));
                                }

                                values.put(dateFormat.format(dataDate.toDate()), newitem);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        //Optionally take the date range from the scheme
                        if (androidx.room.d_2.r(2, settings.getIntradayTimeRangeType())) {

                            // The scheme range replaces both bounds only when the bundle has MIN,
                            // and MAX is read whenever MIN is present. The range is requested with
                            // this.end, not the today-limited end.
                            Bundle bundle = settings.row.scheme.getDateRange(this.end);

                            if (bundle.containsKey("MIN")) {
                                start = new DateTime(bundle.getLong("MIN"));
                                end = new DateTime(bundle.getLong("MAX"));
                            }

                        }

                        //Build the timestamps and fill each series from its intraday data
                        int intervalMinutes = settings.row.scheme.getIntervalMinutes();

                        DateTime x = start;
                        // Timestamps step by the scheme's interval from start while before end
                        // plus 30 ms, so the interval must be positive. For a full day with a
                        // 5-minute interval, end is 23:59:59.999 and the loop yields 289
                        // timestamps, from 00:00 through the following midnight.
                        while (x.isBefore(end.plusMillis(30))) {
                            timestamps.add(dateFormat.format(x.toDate()));
                            x = x.plusMinutes(intervalMinutes);
                        }

                        // rowsByStart is cleared before and after, so intraday rows are shared
                        // only among these six calls. Data is always loaded for the day of
                        // this.start, even when the timestamps above come from the scheme range.
                        rowsByStart.clear();
                        this.fillDaily(2, this.start);
                        this.fillDaily(3, this.start);
                        this.fillDaily(4, this.start);
                        this.fillDaily(5, this.start);
                        this.fillDaily(6, this.start);
                        this.fillDaily(7, this.start);
                        rowsByStart.clear();

                    }

                    break;
                case 1:

                    DateTime x = start;
                    // Adds one timestamp per midnight from start while before end. With the
                    // constructor's bounds, a single-day range yields one timestamp and a
                    // three-day range yields three.
                    while (x.isBefore(end)) {
                        timestamps.add(dateFormat.format(x.toDate()));
                        x = x.plusDays(1);
                    }

                    this.fillByRange(2, start, end);
                    this.fillByRange(3, start, end);
                    this.fillByRange(4, start, end);
                    this.fillByRange(5, start, end);
                    this.fillByRange(6, start, end);
                    this.fillByRange(7, start, end);

                    break;
                case 2:

                    DateTime x2 = start;
                    while (x2.isBefore(end)) {
                        // Each timestamp is the last day of a period starting at x2: a week gives
                        // x2 plus six days, and a month gives the day before x2 plus one month.
                        // Any other group ordinal ends the loop at once by setting x2 to end.
                        switch (this.dayGroupType.ordinal()) {
                            case 1:
                                timestamps.add(dateFormat.format(x2.plusWeeks(1).minusDays(1).toDate()));
                                x2 = x2.plusWeeks(1);
                                break;
                            case 2:
                                timestamps.add(dateFormat.format(x2.plusMonths(1).minusDays(1).toDate()));
                                x2 = x2.plusMonths(1);
                                break;
                            case 3:
                                timestamps.add(dateFormat.format(x2.plusYears(1).minusDays(1).toDate()));
                                x2 = x2.plusYears(1);
                                break;
                            default:
                                x2 = end;
                                break;
                        }
                    }

                    // Columns 2 to 7 fill slots 0 to 5, and a slot whose column has no series
                    // stays null.
                    this.fillByGroup(2, start, end);
                    this.fillByGroup(3, start, end);
                    this.fillByGroup(4, start, end);
                    this.fillByGroup(5, start, end);
                    this.fillByGroup(6, start, end);
                    this.fillByGroup(7, start, end);

                    break;
            }

        }

        Collections.reverse(timestamps);

        //Remove superseded cache entries
        this.context.getDatabase().delete("byoDataListCacheItem",
                "fk_column_rowid = ? "+
                "  and dateFrom = ? "+
                "  and dateTo = ? "+
                "  and dayGroupType = ? "+
                "  and drillPeriod = ? "
                ,
                new String[]{
                        String.valueOf(settings.getId()),
                        this.start.toString("yyyyMMdd HH:mm:ss"),
                        this.end.toString("yyyyMMdd HH:mm:ss"),
                        String.valueOf(dayGroupType.ordinal()),
                        String.valueOf(drillPeriod.ordinal())
                });

        // Rows were first deleted under the same five key values that queryCache uses, so after a
        // rebuild the query returns only this build's items. Each non-null array becomes one
        // DataListCacheItem, given its timestamp string and six slots.
        for (String key : (Set<String>) values.keySet()) {

            String[] value = (String[]) values.get(key);
            if (value != null) {

                //Add the new data item to the cache
                new DataListCacheItem(settings, this.start, this.end, this.dayGroupType, this.drillPeriod, key, value[0], value[1], value[2], value[3], value[4], value[5]);

            }

        }

    }

    /**
     * Reads rows under the same five key values that rebuild writes, sorted by col1Text descending
     * as text. The caller owns the returned Cursor and must close it.
     */
    public Cursor queryCache() {

        Cursor cursor = this.context.getDatabase().rawQuery("select * from byoDataListCacheItem "+
        "where fk_column_rowid = ? "+
        "  and dateFrom = ? "+
        "  and dateTo = ? "+
        "  and dayGroupType = ? "+
        "  and drillPeriod = ? "+
        "order by col1Text desc "
        ,
        new String[]{
                String.valueOf(settings.getId()),
                start.toString("yyyyMMdd HH:mm:ss"),
                end.toString("yyyyMMdd HH:mm:ss"),
                String.valueOf(dayGroupType.ordinal()),
                String.valueOf(drillPeriod.ordinal())
        });

        return cursor;

    }

}
