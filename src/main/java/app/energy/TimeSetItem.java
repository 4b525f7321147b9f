/*
 * Wraps one row of the timesetitem table in a ContentValues map. The row is filled in one of three
 * ways: the foreign keys of a parent TimesetDate alone; a lookup of the item whose time window and
 * weekday cover a given timestamp; or a load by row id. Day flags are kept as the strings "TRUE"
 * and "FALSE", and getters fall back to defaults when a key is absent. load() reads the row whose
 * id is in rowId, so rowId must be set before it runs.
 */
package app.energy;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class TimeSetItem {

    // Rowid
    private Long rowId = null;
    // Data values
    private final ContentValues values = new ContentValues();

    // The database
    protected AppDatabase database = null;
    // The parent timesetdate
    private TimesetDate timeSet;
    // The timezone ref for daylight saving
    private TimeZone timeZone;

    /**
     * A missing key makes getAsString return null, and the caught exception leaves the result
     * false. The other day getters behave the same way.
     */
    public Boolean getFriday() {
	Boolean res = false;
	try {
	    res = (values.getAsString("day_friday").equals("TRUE"));
	} catch (Exception ex) {
	}
	return res;
    }

    public void setFriday(boolean value) {
	if (value)
	    values.put("day_friday", "TRUE");
	else
	    values.put("day_friday", "FALSE");
    }

    public Boolean getMonday() {
	Boolean res = false;
	try {
	    res = (values.getAsString("day_monday").equals("TRUE"));
	} catch (Exception ex) {
	}
	return res;
    }

    public void setMonday(boolean value) {
	if (value)
	    values.put("day_monday", "TRUE");
	else
	    values.put("day_monday", "FALSE");
    }

    public Boolean getSaturday() {
	Boolean res = false;
	try {
	    res = (values.getAsString("day_saturday").equals("TRUE"));
	} catch (Exception ex) {
	}
	return res;
    }

    public void setSaturday(boolean value) {
	if (value)
	    values.put("day_saturday", "TRUE");
	else
	    values.put("day_saturday", "FALSE");
    }

    public Boolean getSunday() {
	Boolean res = false;
	try {
	    res = (values.getAsString("day_sunday").equals("TRUE"));
	} catch (Exception ex) {
	}
	return res;
    }

    public void setSunday(boolean value) {
	if (value)
	    values.put("day_sunday", "TRUE");
	else
	    values.put("day_sunday", "FALSE");
    }

    public Boolean getThursday() {
	Boolean res = false;
	try {
	    res = (values.getAsString("day_thursday").equals("TRUE"));
	} catch (Exception ex) {
	}
	return res;
    }

    public void setThursday(boolean value) {
	if (value)
	    values.put("day_thursday", "TRUE");
	else
	    values.put("day_thursday", "FALSE");
    }

    public Boolean getTuesday() {
	Boolean res = false;
	try {
	    res = (values.getAsString("day_tuesday").equals("TRUE"));
	} catch (Exception ex) {
	}
	return res;
    }

    public void setTuesday(boolean value) {
	if (value)
	    values.put("day_tuesday", "TRUE");
	else
	    values.put("day_tuesday", "FALSE");
    }

    public Boolean getWednesday() {
	Boolean res = false;
	try {
	    res = (values.getAsString("day_wednesday").equals("TRUE"));
	} catch (Exception ex) {
	}
	return res;
    }

    public void setWednesday(boolean value) {
	if (value)
	    values.put("day_wednesday", "TRUE");
	else
	    values.put("day_wednesday", "FALSE");
    }

    // Save record
    public void save() {
	// Each call inserts a new row from the current values and keeps the id that insert returns. A
	// second call adds another row rather than updating this one.
	rowId = database.getDatabase().insert("timesetitem", null, values);
    }

    // Get the rate type
    public String getRateType() {
	// Defaults to "OffPeak" when no rate type has been loaded or set, for example when the
	// timestamp lookup matched no row.
	String res = values.getAsString("rate_type");
	if (res == null) {
	    res = "OffPeak";
	}
	return res;
    }

    // Load a timesetitem entry from the database
    protected void load() {
	// Copies every column except _id into values as strings, so later getters see the stored row.
	// Any earlier values for these keys are overwritten.
	Cursor dbCursor = null;
	// Get the recordset for the timeset item
	String sql = "select * from timesetitem where _id = ?";
	dbCursor = database.getDatabase().rawQuery(sql, new String[] { String.valueOf(rowId) });
	dbCursor.moveToFirst();
	String fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("fk_timesetdate_rowid"));
	values.put("fk_timesetdate_rowid", fkString);
	fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("fk_timeset_rowid"));
	values.put("fk_timeset_rowid", fkString);
	fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("time_from"));
	values.put("time_from", fkString);
	fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("time_to"));
	values.put("time_to", fkString);
	fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("day_sunday"));
	values.put("day_sunday", fkString);
	fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("day_monday"));
	values.put("day_monday", fkString);
	fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("day_tuesday"));
	values.put("day_tuesday", fkString);
	fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("day_wednesday"));
	values.put("day_wednesday", fkString);
	fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("day_thursday"));
	values.put("day_thursday", fkString);
	fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("day_friday"));
	values.put("day_friday", fkString);
	fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("day_saturday"));
	values.put("day_saturday", fkString);
	fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("day_public_holiday"));
	values.put("day_public_holiday", fkString);
	fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("rate_type"));
	values.put("rate_type", fkString);
	dbCursor.close();
    }

    /**
     * Writes any column by name with no checking, so the key must match a timesetitem column for
     * save() to store it.
     */
    public void setValue(String name, String value) {
	values.put(name, value);
    }

    public String getTimeFrom() {
	String res = values.getAsString("time_from");
	// An absent value gives an empty string rather than null.
	if (res == null)
	    res = "";
	return res;
    }

    public String getTimeTo() {
	String res = values.getAsString("time_to");
	if (res == null)
	    res = "";
	return res;
    }

    // Create a new empty timesetitem record.
    public TimeSetItem(AppDatabase database, TimesetDate timeSet) {
	// This constructor leaves the timeSet and timeZone fields null and sets only the two foreign
	// keys, ready for setters and save().
	this.database = database;
	values.put("fk_timesetdate_rowid", timeSet.getRowId());
	values.put("fk_timeset_rowid", timeSet.getTimeset().getRowId());
    }

    //
    // Constructors
    //

    // Constructor that finds the correct time set item for the datetime
    // provided.
    public TimeSetItem(AppDatabase database, TimesetDate timeSet, DateTime timestamp, TimeZone timeZone) {
	Cursor dbCursor = null;
	String sql;
	this.database = database;
	this.timeSet = timeSet;
	this.timeZone = timeZone;
	values.put("fk_timesetdate_rowid", timeSet.getRowId());
	values.put("fk_timeset_rowid", timeSet.getTimeset().getRowId());
	DateTime checktimestamp = timestamp;

	// If this is daylight saving time then adjust the time.
	if (this.timeSet.getTimeset().isMoveWithDst() && timeZone != null) {
	    // The calendar is read in the given zone so that DST_OFFSET reflects daylight saving at
	    // that instant.
	    Calendar now = Calendar.getInstance(timeZone);
	    now.setTime(checktimestamp.toDate());
	    // Converts milliseconds to minutes; a one-hour shift of 3600000 ms gives 60, so 14:30 is
	    // checked as 13:30.
	    int offset = now.get(Calendar.DST_OFFSET) / 60 / 1000;
	    if (offset != 0)
		checktimestamp = checktimestamp.minusMinutes(offset);
	}

	// Uses a 24-hour four-digit form, for example "1330", which is compared as a string against
	// time_from and time_to.
	String timeOfDay = checktimestamp.toString("HHmm");
	sql = "select _id,fk_timeset_rowid,fk_timesetdate_rowid,time_from,time_to,day_sunday,day_monday,day_tuesday,day_wednesday,day_thursday,day_friday,day_saturday,day_public_holiday,rate_type from "
		+ " timesetitem where fk_timesetdate_rowid=? " + "  and time_from<=? " + "  and time_to>? order by time_from DESC";
	dbCursor = this.database.getDatabase().rawQuery(sql,
		new String[] { String.valueOf(this.timeSet.getRowId()), timeOfDay, timeOfDay });
	try {
	    dbCursor.moveToFirst();
	    // Stops at the first row whose column for the current weekday is "TRUE". If no row
	    // matches, rowId stays null and the object holds only the foreign keys.
	    while (!dbCursor.isAfterLast() && rowId == null) {
		// We get a starting set of timesets but need to verify
		// that
		// this is the correct day set. We can start at
		// the max possible and finish when one is found.
		String dow = "";
		long rowid = dbCursor.getLong(dbCursor.getColumnIndexOrThrow("_id"));
		// Joda numbers the days of the week from 1 for Monday to 7 for Sunday, which selects the
		// matching day column.
		switch (checktimestamp.dayOfWeek().get()) {
		case 1:
		    dow = "day_monday";
		    break;
		case 2:
		    dow = "day_tuesday";
		    break;
		case 3:
		    dow = "day_wednesday";
		    break;
		case 4:
		    dow = "day_thursday";
		    break;
		case 5:
		    dow = "day_friday";
		    break;
		case 6:
		    dow = "day_saturday";
		    break;
		case 7:
		    dow = "day_sunday";
		    break;
		}
		if (!dow.equals("")) {
		    String dowValue = dbCursor.getString(dbCursor.getColumnIndexOrThrow(dow));
		    // A null day column counts as not applying to that day.
		    if (dowValue == null)
			dowValue = "FALSE";
		    if (dowValue.equals("TRUE")) {
			rowId = rowid;
		    }
		}
		dbCursor.moveToNext();
	    }
	} catch (Throwable t) {
	    // On a failure the cursor is closed before the error is rethrown; a failure during closing
	    // is ignored so that the original error propagates.
	    if (dbCursor != null)
		try {
		    dbCursor.close();
		} catch (Throwable closeError) {
		}
	    throw t;
	}
	dbCursor.close();
	if (rowId != null) {
	    // Loads the full row only when a match was found.
	    load();
	}
    }

    // Constructor that loads a record based on the row id
    public TimeSetItem(AppDatabase database, TimesetDate timeSet, long rowId) {
	this.database = database;
	// rowId is assigned before load() because load() queries by it.
	this.rowId = rowId;
	this.timeSet = timeSet;
	load();
    }
}
