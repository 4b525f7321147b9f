/*
 * Represents one row of the intraday table for a day's energy data. It keeps the columns as
 * strings in a ContentValues map and parses them on demand into numbers, dates and rate types.
 * Four constructors either load a row by id, copy the current row of a caller's cursor, find or
 * insert the row for a day and clock time, or upsert a supplied set of values keyed by system and
 * date. Getters derive capped, net and surplus figures from the stored average and consumption
 * readings. getValue dispatches a SeriesType to one of them by ordinal. Changes made with the put
 * methods reach the database only when save is called.
 */
package app.energy;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.byo.SeriesType;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.text.DecimalFormat;

@SuppressLint("SimpleDateFormat")
public class IntradayRecord {
    /**
     * Maps column names to values for the row. fromCursor stores every column as a string, so the
     * numeric getters parse on each call and treat a missing or "NaN" entry as zero.
     */
    private final ContentValues values = new ContentValues();
    private final DailyEnergy system;
    private final DBSystem settings;
    private final AppDatabase database;
    /**
     * Primary key of the row; load and save both select on it, so it must be set before either
     * runs.
     */
    private long rowId;

    /**
     * Parsed form of the date column, filled on the first getDate call and reused afterwards.
     */
    private DateTime cachedDate;

    /**
     * Loads the existing row whose _id equals ros. The row must exist, since load reads the cursor
     * without checking that moveToFirst found anything.
     */
    public IntradayRecord(DailyEnergy sys, long ros) {
        system = sys;
        settings = sys.getSystem();
        database = settings.getDbHandle();
        rowId = ros;
        load();
    }

    /**
     * Queries the row by _id, copies it into values and closes the cursor; an empty result makes
     * the column reads in fromCursor fail.
     */
    private void load() {
        String[] selectionArgs = {String.valueOf(rowId)};
        Cursor c = database.getDatabase().rawQuery("select * from intraday where _id = ?", selectionArgs);
        c.moveToFirst();
        fromCursor(c);
        c.close();
    }

    /**
     * Copies the cursor's current row into values. Each listed column must be in the result set,
     * because getColumnIndexOrThrow throws IllegalArgumentException otherwise. Only these columns
     * are copied, so fk_system_rowid and fk_day_rowid are not added by a load.
     */
    private void fromCursor(Cursor cursor) {
        rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        values.put("date", date);
        String energy = cursor.getString(cursor.getColumnIndexOrThrow("energy"));
        values.put("energy", energy);
        String instant = cursor.getString(cursor.getColumnIndexOrThrow("instant"));
        values.put("instant", instant);
        String average = cursor.getString(cursor.getColumnIndexOrThrow("average"));
        values.put("average", average);
        String consumeT = cursor.getString(cursor.getColumnIndexOrThrow("consumeTotal"));
        values.put("consumeTotal", consumeT);
        String consumeInstant = cursor.getString(cursor.getColumnIndexOrThrow("consumeInstant"));
        values.put("consumeInstant", consumeInstant);
        String consumeAverage = cursor.getString(cursor.getColumnIndexOrThrow("consumeAverage"));
        values.put("consumeAverage", consumeAverage);
        String temperature = cursor.getString(cursor.getColumnIndexOrThrow("temperature"));
        values.put("temperature", temperature);
        String extendedValue1 = cursor.getString(cursor.getColumnIndexOrThrow("extendedValue1"));
        values.put("extendedValue1", extendedValue1);
        String extendedValue2 = cursor.getString(cursor.getColumnIndexOrThrow("extendedValue2"));
        values.put("extendedValue2", extendedValue2);
        String extendedValue3 = cursor.getString(cursor.getColumnIndexOrThrow("extendedValue3"));
        values.put("extendedValue3", extendedValue3);
        String extendedValue4 = cursor.getString(cursor.getColumnIndexOrThrow("extendedValue4"));
        values.put("extendedValue4", extendedValue4);
        String extendedValue5 = cursor.getString(cursor.getColumnIndexOrThrow("extendedValue5"));
        values.put("extendedValue5", extendedValue5);
        String extendedValue6 = cursor.getString(cursor.getColumnIndexOrThrow("extendedValue6"));
        values.put("extendedValue6", extendedValue6);
        String insolationPower = cursor.getString(cursor.getColumnIndexOrThrow("insolationPower"));
        values.put("insolationPower", insolationPower);
        String insolationEnergy = cursor.getString(cursor.getColumnIndexOrThrow("insolationEnergy"));
        values.put("insolationEnergy", insolationEnergy);
        String fetchTS = cursor.getString(cursor.getColumnIndexOrThrow("fetchTS"));
        values.put("fetchTS", fetchTS);
        String mrate_type = cursor.getString(cursor.getColumnIndexOrThrow("rate_type"));
        values.put("rate_type", mrate_type);
        String valueGenerate = cursor.getString(cursor.getColumnIndexOrThrow("valueGenerate"));
        values.put("valueGenerate", valueGenerate);
        String valueConsume = cursor.getString(cursor.getColumnIndexOrThrow("valueConsume"));
        values.put("valueConsume", valueConsume);
        String valueTotal = cursor.getString(cursor.getColumnIndexOrThrow("valueTotal"));
        values.put("valueTotal", valueTotal);
    }

    /**
     * Returns the stored rate type. When none is stored, it works the rate type out from the
     * system's time set for this record's date and time zone, then stores and saves it so later
     * calls and loads skip the lookup. The save writes the whole values map, so any pending put
     * changes are persisted along with it.
     */
    public String getRateType() {
        String rateType = values.getAsString("rate_type");
        if (rateType == null) {
            Timeset t = settings.getTimeSet();
            DateTime dateTime = getDate();
            TimesetDate td = new TimesetDate(t.database, t, dateTime);
            TimeSetItem tsi = new TimeSetItem(td.database, td, getDate(), settings.getTimeZone());
            rateType = tsi.getRateType();
            values.put("rate_type", rateType);
            save();
        }
        return rateType;
    }

    /**
     * Stages a column value in memory only; nothing is written until save is called, and the same
     * holds for putLong and putString.
     */
    public void putDouble(String columnName, Double value) {
        values.put(columnName, value);
    }

    public void putLong(String columnName, Long value) {
        values.put(columnName, value);
    }

    public void putString(String columnName, String value) {
        values.put(columnName, value);
    }

    /**
     * Parses the temperature, accepting a comma as the decimal separator, so "21,5" becomes 21.5;
     * null, "NaN" or unparseable text gives 0.
     */
    public float getTemperature() {
        String temp = values.getAsString("temperature");
        if (temp == null) {
            return 0;
        }
        if (temp.equals("NaN")) {
            return 0;
        }
        float t;
        try {
            t = Float.parseFloat(temp.replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
        // The stored value is treated as Celsius and converted when the Fahrenheit preference is
        // on, e.g. 20 becomes 20 * 1.8 + 32 = 68.
        if (database.getContext().preferences.getBoolean("prefGlobal_TemperatureAsFahrenheit", false)) {
            //Convert from celsius to fahrenheit
            t = (float) (((double) t) * 1.8) + 32.0F;
        }
        return t;
    }

    /**
     * Writes every key in values to the row with this rowId. It returns true only when exactly one
     * row was updated, so a missing row gives false and nothing is inserted.
     */
    public boolean save() {
        SQLiteDatabase db = database.getDatabase();
        int n = db.update("intraday", values, "_id=" + rowId, null);
        return n == 1;
    }

    /**
     * Unlike the long getters this parses a double, so a fractional string such as "1.25" is
     * accepted.
     */
    public Double getValueTotal() {
        String amount = values.getAsString("valueTotal");
        if (amount == null) {
            return 0.00;
        }
        if (amount.equals("NaN")) {
            return 0.00;
        }
        return Double.parseDouble(amount);
    }

    /**
     * Null or "NaN" gives 0. Any other text that is not a whole number makes Long.parseLong throw
     * NumberFormatException, as in the other long getters of this class.
     */
    public long getConsumeAverage() {
        String consume = values.getAsString("consumeAverage");
        if (consume == null) {
            return 0;
        }
        if (consume.equals("NaN")) {
            return 0;
        }
        return Long.parseLong(consume);
    }

    /**
     * Consumption left after subtracting the capped part. With average 500 and consumeAverage
     * 1200, getConsumeCapped is 500 and the result is 700; with average 3000 it is 1200 - 1200 =
     * 0.
     */
    public Long getConsumeNet() {
        return getConsumeAverage() - getConsumeCapped();
    }

    public long getConsumeInstant() {
        String consume = values.getAsString("consumeInstant");
        if (consume == null) {
            return 0;
        }
        if (consume.equals("NaN")) {
            return 0;
        }
        return Long.parseLong(consume);
    }

    /**
     * The smaller of the average and the consumption average. It is 0 when
     * isGeneratedEqualExported holds, in which case getConsumeNet equals the full consumption
     * average.
     */
    public long getConsumeCapped() {
        if (system.isGeneratedEqualExported()) {
            return 0;
        }
        return Math.min(getAverage(), getConsumeAverage());
    }

    public Long getConsumeTotal() {
        String consume = values.getAsString("consumeTotal");
        if (consume == null) {
            return 0L;
        }
        if (consume.equals("NaN")) {
            return 0L;
        }
        return Long.parseLong(consume);
    }

    /**
     * Parses the date column with the pattern yyyyMMdd HH:mm:ss in the default time zone, once per
     * instance; the cached result is then returned on every call.
     */
    public DateTime getDate() {
        if (cachedDate == null) {
            cachedDate = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss").parseDateTime(values.getAsString("date"));
        }
        return cachedDate;
    }

    /**
     * The six extended values share one rule: null or "NaN" gives 0. Other text is parsed with
     * Float.parseFloat, which throws on non-numeric input and, unlike getTemperature, does not
     * accept a comma.
     */
    public float getExtendedValue1() {
        String extendedValue1 = values.getAsString("extendedValue1");
        if (extendedValue1 == null) {
            return 0;
        }
        if (extendedValue1.equals("NaN")) {
            return 0;
        }
        return Float.parseFloat(extendedValue1);
    }

    public float getExtendedValue2() {
        String extendedValue2 = values.getAsString("extendedValue2");
        if (extendedValue2 == null) {
            return 0;
        }
        if (extendedValue2.equals("NaN")) {
            return 0;
        }
        return Float.parseFloat(extendedValue2);
    }

    public float getExtendedValue3() {
        String extendedValue3 = values.getAsString("extendedValue3");
        if (extendedValue3 == null) {
            return 0;
        }
        if (extendedValue3.equals("NaN")) {
            return 0;
        }
        return Float.parseFloat(extendedValue3);
    }

    public float getExtendedValue4() {
        String extendedValue4 = values.getAsString("extendedValue4");
        if (extendedValue4 == null) {
            return 0;
        }
        if (extendedValue4.equals("NaN")) {
            return 0;
        }
        return Float.parseFloat(extendedValue4);
    }

    public float getExtendedValue5() {
        String extendedValue5 = values.getAsString("extendedValue5");
        if (extendedValue5 == null) {
            return 0;
        }
        if (extendedValue5.equals("NaN")) {
            return 0;
        }
        return Float.parseFloat(extendedValue5);
    }

    public float getExtendedValue6() {
        String extendedValue6 = values.getAsString("extendedValue6");
        if (extendedValue6 == null) {
            return 0;
        }
        if (extendedValue6.equals("NaN")) {
            return 0;
        }
        return Float.parseFloat(extendedValue6);
    }

    /**
     * The average column is the base of the capped, net and surplus calculations below.
     */
    public long getAverage() {
        String average = values.getAsString("average");
        if (average == null) {
            return 0;
        }
        if (average.equals("NaN")) {
            return 0;
        }
        return Long.parseLong(average);
    }

    /**
     * Subtracts the capped export from either the instant or the average reading, depending on the
     * system setting. With average 3000 and consumeAverage 1200 the cap is 1200 and the result is
     * 1800. When isGeneratedEqualExported holds, the cap is 0 and the reading is returned
     * unchanged.
     */
    public Long getNetAverage() {
        if (settings.usesInstantPower()) {
            return getInstant() - getExportCapped();
        } else {
            return getAverage() - getExportCapped();
        }
    }

    public Long getInstant() {
        String instant = values.getAsString("instant");
        if (instant == null) {
            return 0L;
        }
        if (instant.equals("NaN")) {
            return 0L;
        }
        return Long.parseLong(instant);
    }

    /**
     * Formats the instant reading with a DecimalFormat pattern using the default locale's symbols,
     * e.g. "#,##0" turns 1234 into "1,234".
     */
    public String formatInstant(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        return format.format(getInstant().floatValue());
    }

    public long getEnergy() {
        String energy = values.getAsString("energy");
        if (energy == null) {
            return 0;
        }
        if (energy.equals("NaN")) {
            return 0;
        }
        return Long.parseLong(energy);
    }

    /**
     * Computes the same minimum as getConsumeCapped; getNetAverage subtracts it from the reading.
     */
    public long getExportCapped() {
        if (system.isGeneratedEqualExported()) {
            return 0;
        }
        return Math.min(getConsumeAverage(), getAverage());
    }

    // Series are selected by their position in SeriesType
    public float getValue(SeriesType type) {
        // Parsed before the switch for every series, so a non-numeric status interval throws
        // NumberFormatException even for series that do not use it. Cases that break store a long
        // in l, which is widened to float at the end. Other cases return a float directly, and any
        // ordinal not listed gives 0.
        int statusInterval = Integer.parseInt(settings.getStatusInterval());
        long l;
        float kiloWatts;
        float rate;
        switch (type.ordinal()) {
            case 1:
                l = getEnergy();
                break;
            case 2:
                l = getInstant();
                break;
            case 3:
                l = getAverage();
                break;
            case 4:
                l = getConsumeTotal();
                break;
            case 5:
                l = getConsumeInstant();
                break;
            case 6:
                l = getConsumeAverage();
                break;
            case 7:
                return getTemperature();
            case 8:
                return getExtendedValue1();
            case 9:
                return getExtendedValue2();
            case 10:
                return getExtendedValue3();
            case 11:
                return getExtendedValue4();
            case 12:
                return getExtendedValue5();
            case 13:
                return getExtendedValue6();
            // Insolation power has no getter of its own; it is read inline with the same null and
            // "NaN" rule as the others.
            case 33: {
                String insolationPower = values.getAsString("insolationPower");
                l = 0;
                if (insolationPower != null && !insolationPower.equals("NaN")) {
                    l = Long.parseLong(insolationPower);
                }
                break;
            }
            case 34:
                l = getInsolationEnergy();
                break;
            case 50:
                l = getSurplus();
                break;
            case 51:
                l = getNegativeSurplus();
                break;
            case 52:
                l = getPositiveSurplus();
                break;
            case 53:
                // Energy minus total consumption, e.g. 5000 - 3200 = 1800.
                l = (getEnergy() - getConsumeTotal());
                break;
            case 65:
                l = getExportCapped();
                break;
            case 66:
                l = getNetAverage();
                break;
            case 67:
                l = getConsumeCapped();
                break;
            case 68:
                l = getConsumeNet();
                break;
            case 86:
                l = getPeakValue();
                break;
            case 87:
                l = getOffPeakValue();
                break;
            case 88:
                l = getShoulderValue();
                break;
            case 89:
                // Turns the peak value into a cost: watts to kilowatts, times the rate, divided by
                // 100, negated, divided by 60, times the status interval. For 2000 W at rate 30
                // with interval 5: 2 * 30 / 100 = 0.6, negated -0.6, divided by 60 -0.01, times 5
                // gives -0.05. Cases 90 and 91 repeat this with the off-peak and shoulder rates.
                kiloWatts = getPeakValue().floatValue() / 1000;
                rate = this.system.getCalculator().getImportRatePeak().floatValue();
                return statusInterval * (rate * kiloWatts / 100 * -1 / 60);
            case 90:
                kiloWatts = getOffPeakValue().floatValue() / 1000;
                rate = this.system.getCalculator().getImportRateOffPeak().floatValue();
                return statusInterval * (rate * kiloWatts / 100 * -1 / 60);
            case 91:
                kiloWatts = getShoulderValue().floatValue() / 1000;
                rate = this.system.getCalculator().getImportRateShoulder().floatValue();
                return statusInterval * (rate * kiloWatts / 100 * -1 / 60);
            case 92: {
                // Sums the three named import series by calling getValue recursively, so each part
                // follows its own case, including the rate-type lookup and any save it triggers.
                float peak = getValue(SeriesType.INTRA_CON_IMPORT_PEAK_VALUE);
                float offPeakAndPeak = getValue(SeriesType.INTRA_CON_IMPORT_OFFPEAK_VALUE) + peak;
                return getValue(SeriesType.INTRA_CON_IMPORT_SHOULDER_VALUE) + offPeakAndPeak;
            }
            case 93: {
                // Same formula as the import cases, but on the net average with the export rate
                // and without the negation, so a positive net average gives a positive value.
                float netKiloWatts = getNetAverage().floatValue() / 1000;
                return statusInterval * (this.system.getCalculator().getExportRate().floatValue() * netKiloWatts / 100 / 60);
            }
            case 94:
                // Combines the import and export totals through two more recursive calls.
                return getValue(SeriesType.INTRA_IMPORT_VALUE) + getValue(SeriesType.INTRA_EXPORT_VALUE);
            case 95:
                // Returns the stored total as parsed, with no interval or rate applied.
                return getValueTotal().floatValue();
            default:
                return 0;
        }
        return l;
    }

    /**
     * Gives the net consumption only when this record's rate type is exactly "OffPeak", and 0
     * otherwise. Calling it may trigger the rate-type lookup and a save; the peak and shoulder
     * getters follow the same rule.
     */
    public Long getOffPeakValue() {
        if (getRateType().equals("OffPeak")) {
            return getConsumeNet();
        }
        return 0L;
    }

    public Long getPeakValue() {
        if (getRateType().equals("Peak")) {
            return getConsumeNet();
        }
        return 0L;
    }

    public Long getShoulderValue() {
        if (getRateType().equals("Shoulder")) {
            return getConsumeNet();
        }
        return 0L;
    }

    /**
     * Trims surrounding whitespace before parsing, which the other long getters do not do.
     */
    public long getInsolationEnergy() {
        String insolation = values.getAsString("insolationEnergy");
        if (insolation == null) {
            return 0;
        }
        if (insolation.equals("NaN")) {
            return 0;
        }
        return Long.parseLong(insolation.trim());
    }

    /**
     * Positive when the average exceeds the consumption average, e.g. 3000 - 1200 = 1800; negative
     * otherwise, e.g. 500 - 1200 = -700.
     */
    public long getSurplus() {
        return getAverage() - getConsumeAverage();
    }

    /**
     * The non-negative part of the surplus, e.g. 1800 for 3000 against 1200, and 0 for 500 against
     * 1200. When isGeneratedEqualExported holds, the whole average counts.
     */
    public long getPositiveSurplus() {
        if (this.system.isGeneratedEqualExported()) {
            return getAverage();
        }
        if (getSurplus() >= 0) {
            return getSurplus();
        }
        return 0;
    }

    /**
     * The non-positive part of the surplus, e.g. -700 for 500 against 1200. When
     * isGeneratedEqualExported holds, the whole consumption average is returned negated.
     */
    public long getNegativeSurplus() {
        if (this.system.isGeneratedEqualExported()) {
            return getConsumeAverage() * -1;
        }
        if (getSurplus() <= 0) {
            return getSurplus();
        }
        return 0;
    }

    /**
     * Copies the cursor's current row without moving or closing it; the caller keeps ownership of
     * the cursor and must have positioned it on a row.
     */
    public IntradayRecord(DailyEnergy sys, Cursor c) {
        system = sys;
        settings = sys.getSystem();
        database = settings.getDbHandle();
        fromCursor(c);
    }

    /**
     * Finds or creates the row for this system at the given clock time on the record's day, then
     * reloads it. The time is split on ":" into hour and minute, e.g. "14:30" gives the day's
     * start moved to 14:30:00, formatted as yyyyMMdd HH:mm:ss for the lookup.
     */
    public IntradayRecord(DailyEnergy sys, String time) {
        system = sys;
        settings = sys.getSystem();
        database = settings.getDbHandle();
        String[] parts = time.split(":");
        DateTime dateTime = new DateTime(sys.getDay()).withTimeAtStartOfDay().withTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 0, 0);
        String date = dateTime.toString("yyyyMMdd HH:mm:ss");
        SQLiteDatabase db = database.getDatabase();
        String[] selectionArgs = {settings.getRowId().toString(), date};
        Cursor c = db.rawQuery("select _id from intraday where fk_system_rowid = ? and date = ?", selectionArgs);
        try {
            c.moveToFirst();
            // No row yet: inserts one holding only the two keys, the date and the current time as
            // fetchTS, and keeps the id returned by insert.
            if (c.getCount() == 0) {
                values.put("fk_system_rowid", settings.getRowId());
                values.put("fk_day_rowid", sys.getRowId());
                values.put("date", date);
                values.put("fetchTS", new DateTime().toString("yyyyMMdd HH:mm:ss"));
                rowId = database.getDatabase().insert("intraday", null, values);
            } else {
                rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
            }
        } catch (Throwable t) {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignored) {
                }
            }
            throw t;
        }
        c.close();
        // Reloading fills every column in values from the stored row, so getters see the same data
        // whether the row was found or newly inserted.
        load();
    }

    @SuppressLint("SimpleDateFormat")
    public IntradayRecord(DailyEnergy sys, ContentValues cv) {
        system = sys;
        settings = sys.getSystem();
        database = settings.getDbHandle();
        values.putAll(cv);
        values.put("fk_system_rowid", settings.getRowId());
        values.put("fk_day_rowid", sys.getRowId());
        String whereClause = "select _id from intraday where fk_system_rowid = ? and date = ?";
        String date = getDate().toString("yyyyMMdd HH:mm:ss");
        Cursor c = database.getDatabase().rawQuery(whereClause, new String[]{settings.getRowId().toString(), date});
        // Unlike the time-based constructor, neither branch reloads, so values keeps exactly what
        // the caller passed plus the two keys.
        if (c.getCount() == 0) {
            c.close();
            rowId = database.getDatabase().insert("intraday", null, values);
        } else {
            c.moveToFirst();
            rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
            c.close();
            save();
        }
    }
}
