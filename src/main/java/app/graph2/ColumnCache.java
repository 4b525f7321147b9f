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

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Builds a table of formatted values for one column and date range, stores it as
 * byoDataListCacheItem rows and reads it back.
 */
public class ColumnCache {

    private final ApplicationContext context;

    /**
     * These fields form the cache key used by rebuild and queryCache; changing them after a
     * rebuild makes queryCache look under a different key.
     */
    public Column settings = null;
    public j7.c_2 start = null;
    public j7.c_2 end = null;
    public SummaryPeriod dayGroupType = null;
    public ChartInterval drillPeriod = null;

    /**
     * Holds formatted time strings. The fill methods keep only values whose formatted time is
     * listed here, so this list must be built before they run.
     */
    private final List timestamps = new ArrayList();
    /**
     * Maps a formatted time to six value slots; slot i holds the value for column i + 2.
     */
    private final HashMap values = new HashMap();

    /**
     * One formatter is shared by every method, and SimpleDateFormat is not thread-safe, so a
     * single instance must not be rebuilt from two threads at once.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    /**
     * Holds intraday rows per day, so the six fillDaily calls of one rebuild load each day only
     * once.
     */
    private final HashMap rowsByStart = new HashMap();

    public ColumnCache(ApplicationContext context, Column settings, j7.c_2 start, j7.c_2 end, SummaryPeriod dayGroupType, ChartInterval drillPeriod) {
        this.context = context;
        this.settings = settings;
        this.start = start.b0();
        // start and end are stored only after these calls. rebuild and queryCache both use the
        // stored values as keys, so the same constructor arguments give the same keys.
        this.end = end.K(1).b0().F(1);
        this.dayGroupType = dayGroupType;
        this.drillPeriod = drillPeriod;
        // INTRADAY is stored as NONE before it becomes part of the cache key, so both values read
        // the same stored rows.
        if (drillPeriod.equals(ChartInterval.INTRADAY)) this.drillPeriod = ChartInterval.NONE;
    }

    /**
     * Writes one series' daily values into slot columnIndex - 2 for each time already listed in
     * timestamps.
     */
    private void fillByRange(int columnIndex, j7.c_2 start, j7.c_2 end) {

        Series series = settings.findSeries(columnIndex);

        if (series != null) {
            try {

                Format format;
                // "w" and "Wh" use SiNumberFormat. Any other value is used as a DecimalFormat
                // pattern, and an invalid pattern throws, which the catch below absorbs.
                if (series.getFormat().equals("w")) {
                    format = new SiNumberFormat();
                } else if (series.getFormat().equals("Wh")) {
                    format = new SiNumberFormat();
                } else {
                    format = new DecimalFormat(series.getFormat());
                }

                if (series.axis.column.row.scheme.isBuiltIn()) {
                    // The preference defaults to true. When it is false, a built-in scheme uses
                    // the kilowatt format whatever the series format is.
                    if (!context.prefs.getBoolean("prefGraphing_WattsFormatter", true)) {
                        format = new KiloWattFormatter();
                    }
                }

                k7.c_2 dayStart = start.H(series.getOffset()).b0();
                k7.c_2 dayEnd = end.H(series.getOffset()).K(1).b0();

                ArrayList<DailyEnergy> dayRows = (ArrayList<DailyEnergy>) settings.getStore().getDatabase().getRepository().getSystem(series.getSystemId()).getDays(dayStart.n(), dayEnd.n());
                for (DailyEnergy dayRow : dayRows) {

                    // A day whose shifted time does not format to a listed timestamp is dropped.
                    k7.c_2 dayBound = new j7.c_2(dayRow.getDay()).R(series.getOffset());
                    if (timestamps.contains(dateFormat.format(dayBound.n()))) {

                        String[] values__1__ = new String[6];
                        if (values.containsKey(dateFormat.format(dayBound.n()))) {
                            values__1__ = (String[]) values.get(dateFormat.format(dayBound.n()));
                        }

                        if (values__1__ == null) {
                            values__1__ = new String[6];
                        }

                        // Example: columnIndex 4 writes slot 2; a value of 1500 with multiplier
                        // 0.001 is formatted as 1.5.
                        values__1__[columnIndex - 2] = format.format(dayRow.getValue(series.getValueType()) * series.getMultiplier().floatValue());
                        values.put(dateFormat.format(dayBound.n()), values__1__);

                    }

                }

            } catch (Exception e) {
                // Any failure stops only this series. Slots it already wrote stay in values.
                e.printStackTrace();
            }

        }

    }

    /**
     * Like fillByRange, but reads week, month or year totals depending on dayGroupType.
     */
    private void fillByGroup(int columnIndex, j7.c_2 start, j7.c_2 end) {

        Series series = settings.findSeries(columnIndex);

        if (series != null) {
            try {

                Format format;
                if (series.getFormat().equals("w")) {
                    format = new SiNumberFormat();
                } else if (series.getFormat().equals("Wh")) {
                    format = new SiNumberFormat();
                } else {
                    format = new DecimalFormat(series.getFormat());
                }

                if (series.axis.column.row.scheme.isBuiltIn()) {
                    // Unlike the other fill methods, the kilowatt format replaces only the "Wh"
                    // format here.
                    if (!context.prefs.getBoolean("prefGraphing_WattsFormatter", true) && series.getFormat().equals("Wh")) {
                        format = new KiloWattFormatter();
                    }
                }

                j7.c_2 start2 = start.b0();
                j7.c_2 end2 = end.K(1).b0();

                List groupRows;
                DBSystem dbSystem = settings.getStore().getDatabase().getRepository().getSystem(series.getSystemId());
                // Only ordinals 1, 2 and 3 query data. Any other grouping yields no rows, so the
                // column stays empty.
                switch (this.dayGroupType.ordinal()) {
                    case 1:
                        k7.c_2 weekStart = start2.G(series.getOffset());
                        k7.c_2 weekEnd = end2.G(series.getOffset());
                        groupRows = dbSystem.getWeeks(weekStart.n(), weekEnd.n());
                        break;
                    case 2:
                        k7.c_2 monthStart = start2.E(series.getOffset());
                        k7.c_2 monthEnd = end2.E(series.getOffset());
                        groupRows = dbSystem.getMonths(monthStart.n(), monthEnd.n());
                        break;
                    case 3:
                        k7.c_2 yearStart = start2.H(series.getOffset());
                        k7.c_2 yearEnd = end2.H(series.getOffset());
                        groupRows = dbSystem.getYears(yearStart.n(), yearEnd.n());
                        break;
                    default:
                        groupRows = new ArrayList();
                        break;
                }

                for (EnergyPeriodStats groupRow : (List<EnergyPeriodStats>) groupRows) {

                    j7.c_2 periodDate = new j7.c_2(groupRow.date_end);

                    switch (this.dayGroupType.ordinal()) {
                        case 1:
                            periodDate = periodDate.Q(series.getOffset());
                            break;
                        case 2:
                            periodDate = periodDate.O(series.getOffset());
                            break;
                        case 3:
                            periodDate = au.id.mcdonalds.ixlavia.R(series.getOffset());
                            break;
                    }

                    if (timestamps.contains(dateFormat.format(periodDate.n()))) {

                        String[] values__1__ = new String[6];
                        if (values.containsKey(dateFormat.format(periodDate.n()))) {
                            values__1__ = (String[]) values.get(dateFormat.format(periodDate.n()));
                        }

                        if (values__1__ == null) {
                            values__1__ = new String[6];
                        }

                        values__1__[columnIndex - 2] = format.format(groupRow.getValue(series.getValueType()) * series.getMultiplier().floatValue());
                        values.put(dateFormat.format(periodDate.n()), values__1__);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Writes one series' intraday values for the day of start into slot columnIndex - 2.
     */
    private void fillDaily(int columnIndex, j7.c_2 start) {

        Series series = settings.findSeries(columnIndex);

        if (series != null) {
            try {

                Format format;
                if (series.getFormat().equals("w")) {
                    format = new SiNumberFormat();
                } else if (series.getFormat().equals("Wh")) {
                    format = new SiNumberFormat();
                } else {
                    format = new DecimalFormat(series.getFormat());
                }

                //Change this to optionally use Kilowatts
                if (series.axis.column.row.scheme.isBuiltIn()) {
                    if (!this.context.prefs.getBoolean("prefGraphing_WattsFormatter", true)) {
                        Log.d("ColumnCache", "KiloWattFormat Used Instead");
                        format = new KiloWattFormatter();
                    }
                }

                k7.c_2 start2 = start.D(series.getOffset()).b0();

                DBSystem dbSystem = settings.getStore().getDatabase().getRepository().getSystem(series.getSystemId());
                DailyEnergy energy = new DailyEnergy(dbSystem, start2.n(), false);

                ArrayList dayRows;
                j7.c_2 key = new j7.c_2(energy.getDay());
                // A day loaded by an earlier column in the same rebuild is reused instead of
                // calling loadIntradays again.
                if (this.rowsByStart.containsKey(key)) {
                    dayRows = (ArrayList) this.rowsByStart.get(key);
                } else {
                    // A null result is stored too, so later columns also skip that day without
                    // reloading it.
                    dayRows = energy.loadIntradays(series);
                    this.rowsByStart.put(key, dayRows);
                }

                if (dayRows != null) {
                    for (IntradayRecord dayRow : (ArrayList<IntradayRecord>) dayRows) {

                        k7.c_2 dayBound = new j7.c_2(dayRow.getDate()).K(series.getOffset());
                        if (timestamps.contains(dateFormat.format(dayBound.n()))) {

                            String[] values__1__ = new String[6];
                            if (values.containsKey(dateFormat.format(dayBound.n()))) {
                                values__1__ = (String[]) values.get(dateFormat.format(dayBound.n()));
                            }

                            if (values__1__ == null) {
                                values__1__ = new String[6];
                            }

                            values__1__[columnIndex - 2] = format.format(dayRow.getValue(series.getValueType()) * series.getMultiplier().floatValue());

                            values.put(dateFormat.format(dayBound.n()), values__1__);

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

        new j7.c_2();

        //Table storage
        timestamps.clear();
        values.clear();

        // With no series, nothing is written. The delete still runs, so old rows under these keys
        // are removed.
        if (settings.hasSeries()) {

            j7.c_2 start = this.start;
            j7.c_2 end = this.end;
            String debugName = settings.getColumnType().name();
            String debugRowName = settings.row.getName();
            // Ordinal 0 reads intraday data, ordinal 1 one value per day, and ordinal 2 grouped
            // periods.
            switch (settings.getColumnType().ordinal()) {
                case 0:

                    //Limit the data to the current time if we are getting the current day
                    j7.c_2 today = new j7.c_2().b0();
                    // Only the local end changes; the stored this.end stays the cache key.
                    if (today.equals(start.b0())) {
                        end = new j7.c_2();
                    }

                    //Built-in schemes read the intraday data of their first system
                    if (settings.row.scheme.isBuiltIn()) {
                        try {

                            //Use the first system of the scheme
                            List<DBSystem> systems = settings.row.scheme.getSystems();
                            // An empty system list throws here. The catch below then leaves values
                            // empty for this rebuild.
                            DBSystem dbSystem = systems.get(0);
                            DailyEnergy energy = new DailyEnergy(dbSystem, start.n(), false);

                            //Filter according to the type of view we are using
                            ArrayList<IntradayRecord> intradays;
                            // Each row name selects a filter code, and any name not listed falls
                            // back to 1.
                            if (settings.row.getName().equals(context.getString(R.string.generation))) {
                                intradays = energy.filterIntradays(2);
                            } else if (settings.row.getName().equals(context.getString(R.string.consumption))) {
                                intradays = energy.filterIntradays(5);
                            } else if (settings.row.getName().equals(context.getString(R.string.import_export))) {
                                intradays = energy.filterIntradays(8);
                            } else if (settings.row.getName().equals(context.getString(R.string.instant_gvc))) {
                                intradays = energy.filterIntradays(9);
                            } else if (settings.row.getName().equals(context.getString(R.string.extended_values))) {
                                intradays = energy.filterIntradays(11);
                            } else {
                                intradays = energy.filterIntradays(1);
                            }

                            for (IntradayRecord dayRecord : intradays) {

                                j7.c_2 dataDate = new j7.c_2(dayRecord.getDate());
                                // Records that format to the same second share one array, so a
                                // later record overwrites the same slots.
                                String[] newitem = new String[6];
                                if (values.containsKey(dateFormat.format(dataDate.n()))) {
                                    newitem = (String[]) values.get(dateFormat.format(dataDate.n()));
                                }

                                if (newitem == null) {
                                    newitem = new String[6];
                                }

                                //The data is loaded according to the type of view we have selected
                                if (settings.row.getName().equals(context.getString(R.string.generation))) {
                                    if (dbSystem.usesInstantPower()) {
                                        newitem[0] = dayRecord.formatInstant("0");
                                    } else {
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
                                    newitem[2] = new DecimalFormat("0").format((float) (dayRecord.getEnergy() - dayRecord.getConsumeTotal().longValue()));
                                } else if (settings.row.getName().equals("Import/Export $$")) {
                                    newitem[0] = new DecimalFormat("0.000").format(dayRecord.getValue(SeriesType.INTRA_IMPORT_VALUE));
                                    newitem[1] = new DecimalFormat("0.000").format(dayRecord.getValue(SeriesType.INTRA_EXPORT_VALUE));
                                    newitem[2] = new DecimalFormat("0.00").format(dayRecord.getValue(SeriesType.INTRA_TOTAL_VALUE));
                                }

                                // This branch never fills timestamps, so every filtered record is
                                // stored regardless of the range.
                                values.put(dateFormat.format(dataDate.n()), newitem);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        //Optionally take the date range from the scheme
                        if (androidx.room.d_2.r(2, settings.getIntradayTimeRangeType())) {

                            // This receives the stored end, not the local end.
                            Bundle bundle = settings.row.scheme.getDateRange(this.end);

                            if (bundle.containsKey("MIN")) {
                                start = new j7.c_2(bundle.getLong("MIN"));
                                end = new j7.c_2(bundle.getLong("MAX"));
                            }

                        }

                        //Build the timestamps and fill each series from its intraday data
                        int intervalMinutes = settings.row.scheme.getIntervalMinutes();

                        // Timestamps are built first because the fill calls keep only values at
                        // listed times.
                        j7.c_2 x = start;
                        while (x.k(end.M(30))) {
                            timestamps.add(dateFormat.format(x.n()));
                            x = x.N(intervalMinutes);
                        }

                        // Clearing the map before and after limits reuse of loaded days to this
                        // one rebuild.
                        rowsByStart.clear();
                        // Series are filled from the stored start, even when the range above came
                        // from the scheme.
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

                    j7.c_2 x = start;
                    while (x.k(end)) {
                        timestamps.add(dateFormat.format(x.n()));
                        x = x.K(1);
                    }

                    // Each call fills one slot: column 2 fills slot 0, and column 7 fills slot 5.
                    this.fillByRange(2, start, end);
                    this.fillByRange(3, start, end);
                    this.fillByRange(4, start, end);
                    this.fillByRange(5, start, end);
                    this.fillByRange(6, start, end);
                    this.fillByRange(7, start, end);

                    break;
                case 2:

                    j7.c_2 x2 = start;
                    // These timestamps must format the same way as the period dates in
                    // fillByGroup, or no group value is kept.
                    while (x2.k(end)) {
                        switch (this.dayGroupType.ordinal()) {
                            case 1:
                                timestamps.add(dateFormat.format(app.log.Q(1).D(1).n()));
                                x2 = app.log.Q(1);
                                break;
                            case 2:
                                timestamps.add(dateFormat.format(app.log.O(1).D(1).n()));
                                x2 = app.log.O(1);
                                break;
                            case 3:
                                timestamps.add(dateFormat.format(au.id.mcdonalds.ixlavia.R(1).D(1).n()));
                                x2 = au.id.mcdonalds.ixlavia.R(1);
                                break;
                        }
                    }

                    this.fillByGroup(2, start, end);
                    this.fillByGroup(3, start, end);
                    this.fillByGroup(4, start, end);
                    this.fillByGroup(5, start, end);
                    this.fillByGroup(6, start, end);
                    this.fillByGroup(7, start, end);

                    break;
            }

        }

        // The delete below removes earlier rows under exactly these five keys before new ones are
        // written, so repeated rebuilds do not pile up. Ordinals are stored, so reordering
        // SummaryPeriod or ChartInterval leaves old rows unreachable.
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
                        this.start.v("yyyyMMdd HH:mm:ss"),
                        this.end.v("yyyyMMdd HH:mm:ss"),
                        String.valueOf(dayGroupType.ordinal()),
                        String.valueOf(drillPeriod.ordinal())
                });

        // HashMap order is undefined, so rows are written in no particular order; queryCache does
        // the ordering.
        for (String key : (Set<String>) values.keySet()) {

            String[] value = (String[]) values.get(key);
            if (value != null) {

                //Add the new data item to the cache
                new DataListCacheItem(settings, this.start, this.end, this.dayGroupType, this.drillPeriod, key, value[0], value[1], value[2], value[3], value[4], value[5]);

            }

        }

    }

    /**
     * The parameters must match those of rebuild's delete, including the date pattern, or rows
     * written by rebuild are not found.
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
                start.v("yyyyMMdd HH:mm:ss"),
                end.v("yyyyMMdd HH:mm:ss"),
                String.valueOf(dayGroupType.ordinal()),
                String.valueOf(drillPeriod.ordinal())
        });

        // The cursor is returned open, and the caller must close it.
        return cursor;

    }

}
