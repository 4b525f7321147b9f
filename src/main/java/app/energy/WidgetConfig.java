package app.energy;

import android.content.ContentValues;
import android.database.Cursor;

import android.graphics.Color;
import androidx.room.d_2;

/**
 * Backing store for one widget, keyed by widgetId in the widgetConfig table.
 */
public class WidgetConfig {

    // Rowid
    private Long rowId = null;
    // Data values
    private final ContentValues values = new ContentValues();
    // Database
    private final AppDatabase database;

    // This object represents the backing store to a widget configuration.
    public WidgetConfig(AppDatabase database, String widgetId) {
	this.database = database;

	// Put first because the existence query and load read it through getWidgetId.
	values.put("widgetId", widgetId);

	// Check if the configuration has been setup before. If not, a blank
	// one is saved.
	// Otherwise, the record is loaded.
	Cursor dataCursor = this.database.getDatabase().rawQuery("select _id from widgetConfig where widgetId = ?",
		new String[] { String.valueOf(this.getWidgetId()) });
	try {
	    // With no existing row, a blank one holding only widgetId is inserted. Every other getter
	    // then returns its default, or throws for mode and type.
	    if (dataCursor.getCount() == 0) {
		rowId = this.database.getDatabase().insert("widgetConfig", null, values);
	    } else {
		load();
	    }
	} catch (Throwable t) {
	    if (dataCursor != null)
		try {
		    dataCursor.close();
		} catch (Throwable closeError) {
		}
	    throw t;
	}
	dataCursor.close();
    }

    // Load a widgetConfig entry from the database
    private void load() {
	Cursor dbCursor = null;
	// Get the recordset for the widget configuration
	String sql = "select * from widgetConfig where widgetId = ?";
	// If several rows share the widgetId, only the first is used.
	dbCursor = database.getDatabase().rawQuery(sql, new String[] { String.valueOf(getWidgetId()) });
	try {
	    dbCursor.moveToFirst();
	    rowId = dbCursor.getLong(dbCursor.getColumnIndexOrThrow("_id"));
	    String fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("widgetId"));
	    values.put("widgetId", fkString);
	    fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("systemId"));
	    values.put("systemId", fkString);
	    fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("widgetType"));
	    values.put("widgetType", fkString);
	    fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("widgetMode"));
	    values.put("widgetMode", fkString);
	    fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("widgetSize"));
	    values.put("widgetSize", fkString);
	    fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("graphWidth"));
	    values.put("graphWidth", fkString);
	    fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("graphHeight"));
	    values.put("graphHeight", fkString);
	    fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("colourGeneration"));
	    values.put("colourGeneration", fkString);
	    fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("colourConsumption"));
	    values.put("colourConsumption", fkString);
	    fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("colourInstant"));
	    values.put("colourInstant", fkString);
	    fkString = dbCursor.getString(dbCursor.getColumnIndexOrThrow("colourAverage"));
	    values.put("colourAverage", fkString);
	} catch (Throwable t) {
	    if (dbCursor != null)
		try {
		    dbCursor.close();
		} catch (Throwable closeError) {
		}
	    throw t;
	}
	dbCursor.close();
    }

    // Get the generation colour that applies to this widget
    public int getColourGeneration() {
	int usecolor = Color.GREEN;
	// Stored values are text, and getAsInteger parses them. Text that is not numeric yields null,
	// so the default colour is used.
	Integer colourGeneration = values.getAsInteger("colourGeneration");
	if (colourGeneration != null) {
	    usecolor = colourGeneration.intValue();
	}
	return usecolor;
    }

    // Get the consumption colour that applies to this widget
    public int getColourConsumption() {
	int usecolor = Color.RED;
	Integer colourConsumption = values.getAsInteger("colourConsumption");
	if (colourConsumption != null) {
	    usecolor = colourConsumption.intValue();
	}
	return usecolor;
    }

    // Get the instant colour that applies to this widget
    public int getColourInstant() {
	int usecolor = Color.YELLOW;
	Integer colourInstant = values.getAsInteger("colourInstant");
	if (colourInstant != null) {
	    usecolor = colourInstant.intValue();
	}
	return usecolor;
    }

    // Get the average colour that applies to this widget
    public int getColourAverage() {
	int usecolor = Color.RED;
	Integer colourAverage = values.getAsInteger("colourAverage");
	if (colourAverage != null) {
	    usecolor = colourAverage.intValue();
	}
	return usecolor;
    }

    // Delete entry from the database
    public boolean delete() {
	StringBuilder sql = new StringBuilder();
	sql.append("_id=");
	// When rowId is null the clause reads "_id=null", which matches nothing, so the result is
	// false.
	sql.append(rowId);
	return (database.getDatabase().delete("widgetConfig", sql.toString(), null) > 0);
    }

    // Get the graph height
    public int getGraphHeight() {
	// Defaults apply when the column is unset or not numeric: 160 high and 320 wide.
	int useHeight = 160;
	Integer height = values.getAsInteger("graphHeight");
	if (height != null)
	    useHeight = height.intValue();
	return useHeight;
    }

    // Get the graph width
    public int getGraphWidth() {
	int useWidth = 320;
	Integer width = values.getAsInteger("graphWidth");
	if (width != null)
	    useWidth = width.intValue();
	return useWidth;
    }

    // Get rowId
    public Long getRowId() {
	return rowId;
    }

    // Set integer value
    public void setIntegerValue(String name, Integer value) {
	// A null value is stored as the text "null", which later reads back as null, so the default
	// applies.
	values.put(name, String.valueOf(value));
    }

    // Set string value
    public void setValue(String name, String value) {
	values.put(name, value);
    }

    // Save the updated data
    public boolean save() {
	StringBuilder sql = new StringBuilder();
	sql.append("_id=");
	sql.append(rowId);
	// Succeeds only when exactly one row is updated.
	return (database.getDatabase().update("widgetConfig", values, sql.toString(), null) == 1);
    }

    // Get the widget Id that applies to this widget
    public String getWidgetId() {
	return values.getAsString("widgetId");
    }

    // Get the widget mode
    public int getWidgetMode() {
	// parseInt throws NumberFormatException when widgetMode is unset or not numeric, as on a
	// freshly inserted blank row.
	return d_2.D(Integer.parseInt(values.getAsString("widgetMode")));
    }

    // Get the widget size
    public String getWidgetSize() {
	return values.getAsString("widgetSize");
    }

    // Get the systemId for this widget
    public String getSystemId() {
	return values.getAsString("systemId");
    }

    // Get the widget type
    public int getWidgetType() {
	// Like getWidgetMode, this throws when widgetType is unset or not numeric.
	return d_2.Y(Integer.parseInt(values.getAsString("widgetType")));
    }
}
