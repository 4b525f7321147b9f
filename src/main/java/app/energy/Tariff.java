/*
 * Represents one row of the system_tariffs table for a given system, holding every column as a
 * string in a ContentValues map. A tariff is built in one of three ways: loaded as the one in
 * effect at a date, loaded by row id, or created empty with only the system link set. Rate getters
 * parse those strings back into numbers, while putString, putDate and setCompare change the map
 * before insert or update writes it. When a tariff marked as compare is saved, every tariff of the
 * same system has its compare flag cleared first, and the system is told to clear its time set.
 */
package app.energy;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Tariff {

    /**
     * Supplies the SQL handle for every query and write this tariff makes.
     */
    protected AppDatabase database;
    private final DBSystem system;
    /**
     * Stays null until a row is loaded or inserted; delete, update and getSummaryHtml use it to
     * find the row.
     */
    private Long rowId = null;


    /**
     * Formats dates in the device locale's medium style, used only for the summary heading.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormat.mediumDate();


    /**
     * Holds column values keyed by column name, all as strings; the same map serves as the row for
     * insert and update.
     */
    private final ContentValues values = new ContentValues();

    /**
     * Loads the tariff in effect on dt: the latest one whose date_from is on or before dt. If dt
     * is earlier than every tariff, it takes the earliest one instead. If the system has no
     * tariffs, rowId stays null and only the system link is set. Dates are stored as fixed-width
     * yyyyMMdd digits, so the text comparison on date_from orders them the same way as time.
     */
    public Tariff(AppDatabase db, DBSystem s, DateTime dt) {
        database = db;
        system = s;
        values.put("fk_system_rowid", system.getRowId());

        //try to load the tariff that is valid at the given date
        Cursor cursor = database.getDatabase().rawQuery("select _id from system_tariffs where " +
                "fk_system_rowid = ? and date_from <= ? " +
                "ORDER BY date_from DESC LIMIT 1", new String[]{String.valueOf(system.getRowId()), dt.toString("yyyyMMdd")});

        try {

            // LIMIT 1 means the count is either 0 or 1.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                // load replaces the map with the stored row, including fk_system_rowid.
                load();
            } else {
                //try to load the EARLIEST tariff if none is valid at that date
                cursor.close();
                // The first cursor is closed above before this one is assigned; the finally block
                // then closes this second cursor.
                cursor = database.getDatabase().rawQuery("select _id from system_tariffs where " +
                        "fk_system_rowid = ? " +
                        "ORDER BY date_from ASC LIMIT 1", new String[]{String.valueOf(system.getRowId())});
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    load();
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Creates an unsaved tariff; rowId stays null until insert runs.
     */
    public Tariff(AppDatabase db, DBSystem s) {
        database = db;
        system = s;
        values.put("fk_system_rowid", system.getRowId());
    }

    public Tariff(AppDatabase db, DBSystem s, long rowid) {
        database = db;
        rowId = rowid;
        system = s;
        load();
    }


    /**
     * Returns 0.0 when the value is missing, empty or "NaN"; any other text that is not a number
     * makes parseDouble throw NumberFormatException.
     */
    public Double getDailyService() {
        String value = values.getAsString("daily_service");
        if (value == null)
            return 0.0;
        else if (value.equals("NaN"))
            return 0.0;
        else if (value.equals(""))
            return 0.0;
        else
            return Double.parseDouble(value);
    }


    /**
     * Returns the current moment when no date_from is stored, so an unsaved tariff shows today.
     */
    public DateTime getDateFrom() {
        String value = values.getAsString("date_from");
        if (value == null) return new DateTime();
        if (value.equals("")) return new DateTime();
        return DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(values.getAsString("date_from"));
    }


    /**
     * Returns true only if a row with this id was removed.
     */
    public boolean delete() {

        long deleted = this.database.getDatabase().delete(
                "system_tariffs", "_id=" + rowId, null);

        return deleted > 0;
    }

    public String getDescription() {
        String descr = values.getAsString("description");
        if (descr == null) descr = "";
        return descr;
    }


    public Double getExportRate() {

        String value = values.getAsString("export_rate");
        if (value == null)
            return 0.0;
        else if (value.equals("NaN"))
            return 0.0;
        else if (value.equals(""))
            return 0.0;
        else
            return Double.parseDouble(value);
    }


    /**
     * Builds the date in bold, a line break and then the description, and appends a Compare marker
     * when the system's compare tariff has the same row id. The description is inserted unescaped,
     * so any markup in it is rendered.
     */
    public Spanned getSummaryHtml() {

        String result = "";

        result = result + "<b>" + this.getDateFrom().toString(dateFormatter) + "</b><br>";
        result = result + this.getDescription();


        if (this.system.getCompareTariff() != null)
            if (this.rowId.equals(this.system.getCompareTariff().rowId))
                result = result + "</b><br></b><br>**Compare**";

        return Html.fromHtml(result);
    }



    public Double getImportRateHighShoulder() {

        String value = values.getAsString("import_rate_highshoulder");
        if (value == null)
            return 0.0;
        else if (value.equals("NaN"))
            return 0.0;
        else if (value.equals(""))
            return 0.0;
        else
            return Double.parseDouble(value);
    }




    public Double getImportRateOffPeak() {

        String value = values.getAsString("import_rate_offpeak");
        if (value == null)
            return 0.0;
        else if (value.equals("NaN"))
            return 0.0;
        else if (value.equals(""))
            return 0.0;
        else
            return Double.parseDouble(value);
    }



    public Double getImportRatePeak() {

        String value = values.getAsString("import_rate_peak");
        if (value == null)
            return 0.0;
        else if (value.equals("NaN"))
            return 0.0;
        else if (value.equals(""))
            return 0.0;
        else
            return Double.parseDouble(value);
    }



    public Double getImportRateShoulder() {

        String value = values.getAsString("import_rate_shoulder");
        if (value == null)
            return 0.0;
        else if (value.equals("NaN"))
            return 0.0;
        else if (value.equals(""))
            return 0.0;
        else
            return Double.parseDouble(value);
    }


    /**
     * Clears the compare flag on all of the system's tariffs before inserting, so the new row is
     * the only one left marked TRUE. The new id is stored in rowId.
     */
    public void insert() {
        if (isCompare()) {
            database.getDatabase().execSQL("update system_tariffs set is_compare = ? where fk_system_rowid = ?", new String[]{"FALSE", String.valueOf(system.getRowId())});
            system.clearTimeSet();
        }
        rowId = database.getDatabase().insert("system_tariffs", null, values);
    }


 
    /**
     * Only the exact string "TRUE" counts. A missing value gives null, the equals call throws, and
     * the catch returns false.
     */
    public Boolean isCompare() {
        try {
            return (values.getAsString("is_compare").equals("TRUE"));
        } catch (Exception e) {
            return false;
        }
    }

    public void setCompare(boolean tempInput) {
        if (tempInput) {
            values.put("is_compare", "TRUE");
        } else {
            values.put("is_compare", "FALSE");
        }
    }


    /**
     * Copies every column as a string, so numeric rates come back as text and the getters parse
     * them. The first row is read without checking that the query found one.
     */
    protected void load() {

        Cursor cursor = this.database.getDatabase()
                .rawQuery(
                        "select * from system_tariffs where _id = ?",
                        new String[]{String.valueOf(rowId)});
        try {
            cursor.moveToFirst();

            String fk_system_rowid = cursor.getString(cursor.getColumnIndexOrThrow("fk_system_rowid"));
            values.put("fk_system_rowid", fk_system_rowid);

            String date_from = cursor.getString(cursor.getColumnIndexOrThrow("date_from"));
            values.put("date_from", date_from);

            String import_rate_peak = cursor.getString(cursor.getColumnIndexOrThrow("import_rate_peak"));
            values.put("import_rate_peak", import_rate_peak);

            String import_rate_offpeak = cursor.getString(cursor.getColumnIndexOrThrow("import_rate_offpeak"));
            values.put("import_rate_offpeak", import_rate_offpeak);

            String import_rate_shoulder = cursor.getString(cursor.getColumnIndexOrThrow("import_rate_shoulder"));
            values.put("import_rate_shoulder", import_rate_shoulder);

            String import_rate_highshoulder = cursor.getString(cursor.getColumnIndexOrThrow("import_rate_highshoulder"));
            values.put("import_rate_highshoulder", import_rate_highshoulder);

            String export_rate = cursor.getString(cursor.getColumnIndexOrThrow("export_rate"));
            values.put("export_rate", export_rate);

            String daily_service = cursor.getString(cursor.getColumnIndexOrThrow("daily_service"));
            values.put("daily_service", daily_service);

            String descr = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            values.put("description", descr);

            String is_compare = cursor.getString(cursor.getColumnIndexOrThrow("is_compare"));
            values.put("is_compare", is_compare);

        } finally {
            cursor.close();
        }
    }


    public Long getRowId() {
        return this.rowId;
    }


    /**
     * Stores dates as yyyyMMdd, the form that the date-lookup query compares against.
     */
    public void putDate(String key, DateTime value) {
        values.put(key, value.toString("yyyyMMdd"));
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }


    /**
     * The flag reset runs first and also clears this row's own flag. The following update writes
     * this tariff's values back, including is_compare TRUE, so it ends up as the single compare
     * tariff. Returns true only when exactly one row changed.
     */
    public boolean update() {
        boolean updated = false;
 
        if (isCompare()) {
            database.getDatabase().execSQL("update system_tariffs set is_compare = ? where fk_system_rowid = ?", new String[]{"FALSE", String.valueOf(system.getRowId())});
            system.clearTimeSet();
        }
 
        updated = this.database.getDatabase().update("system_tariffs",
                values, "_id=" + this.rowId, null) == 1;
   
        return updated;
    }


}
