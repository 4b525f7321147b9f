/*
 * Defines the app's SQLite schema and brings older database files up to schema version 139.
 * SQLiteOpenHelper calls onCreate for a new file, which builds the final table layout directly.
 * For an existing file at a lower version it calls onUpgrade instead, which runs every block whose
 * threshold is above the stored version, in ascending order. recreateByoTables is used by that
 * upgrade path: it rebuilds the five byo chart tables and raises a preference flag asking for them
 * to be seeded again. Some upgrade blocks also read and rewrite default shared preferences, and
 * runRawQuery separately runs caller-supplied SQL and returns the outcome as two cursors.
 */
package app.energy;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.room.d_2;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import util.ExceptionMessages;

import java.util.ArrayList;

public class IxlaViaDatabaseHelper extends SQLiteOpenHelper {


	/**
	 * Used only by onUpgrade, to open the default shared preferences in the version 45 and version
	 * 50 blocks; recreateByoTables and the version 117 block use ApplicationContext.getInstance()
	 * instead.
	 */
	private final Context context;

	/**
	 * Only stores the context; SQLiteOpenHelper opens the file, and so runs onCreate or onUpgrade,
	 * when getWritableDatabase or getReadableDatabase is first called.
	 */
	public IxlaViaDatabaseHelper(Context context) {

		// The database file is "ixlaViaDB" at schema version 139. Raising the number makes
		// existing installs run onUpgrade with their stored version as oldVersion. Each schema
		// change therefore needs a new oldVersion block there and the same change in onCreate.
		super(context, "ixlaViaDB", null, 139);
		this.context = context;
	}

	/**
	 * Called only from onUpgrade for oldVersion below 89; any byo schemes, rows, columns, axes and
	 * series stored before that point are discarded.
	 */
	private static void recreateByoTables(SQLiteDatabase db) {

		try {

			// Tables are dropped child first (series, axis, column, row, scheme), the reverse of
			// the creation order below; the five drops share one try, so the first DROP that
			// throws skips the rest and the error is only printed.
			db.execSQL("DROP TABLE byoSeries");
			db.execSQL("DROP TABLE byoAxis");
			db.execSQL("DROP TABLE byoColumn");
			db.execSQL("DROP TABLE byoRow");
			db.execSQL("DROP TABLE byoScheme");

		} catch (SQLException sqlex) {
			// ignore if tables didnt exist
			sqlex.printStackTrace();
		}


		// re-create byo tables
		try {

			// scheme
			db.execSQL("create table byoScheme (_id integer primary key autoincrement, name text not null, isBuiltIn BOOLEAN NOT NULL CHECK (isBuiltIn IN (0,1)));");

			// row
			db.execSQL("create table byoRow (_id integer primary key autoincrement, name text not null, rowOrder integer, fk_scheme_rowid integer not null);");
			// Each child table is indexed on the column that holds its parent's _id: row to
			// scheme, column to row, axis to column, series to axis.
			db.execSQL("create index if not exists byo_row_scheme_fk on byoRow (fk_scheme_rowid);");

			// column
			db.execSQL("create table byoColumn (_id integer primary key autoincrement, type integer not null, intradayTimeRangeType integer, regenerationTS integer, fk_row_rowid integer not null);");
			db.execSQL("create index if not exists byo_column_row_fk on byoColumn (fk_row_rowid);");

			// axis
			db.execSQL("create table byoAxis (_id integer primary key autoincrement, type integer not null, barRendererStyle integer, labelFormat text, rangelabel text, fk_column_rowid integer not null);");
			db.execSQL("create index if not exists byo_axis_column_fk on byoAxis (fk_column_rowid);");

			// series
			db.execSQL("create table byoSeries (_id integer primary key autoincrement, type integer, rendererType integer, rendererOrder integer, lineType integer, lineColour integer, pointType integer, pointColour integer, fillType integer, fillColour integer, period_shift integer, factor real, label text, listColumn integer, listFormat text, fk_axis_rowid integer not null, system_rowid integer);");
			db.execSQL("create index if not exists byo_series_axis_fk on byoSeries (fk_axis_rowid);");
			// byoSeries also carries system_rowid, indexed separately from the axis link, so
			// series can be found by system as well as by axis.
			db.execSQL("create index if not exists byo_series_system_fk on byoSeries (system_rowid);");

		} catch (SQLException sqlex) {
			// All creates share one try, so a failure stops the remaining creates; execution still
			// continues to the preference write below.
			sqlex.printStackTrace();
		}

		// request BYO initialisation
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				ApplicationContext.getInstance()).edit();
		// The flag is written whether or not the creates above succeeded; apply() updates the
		// in-memory preferences at once and writes to disk in the background.
		editor.putBoolean("prefBYO_Initialise", true);
		editor.apply();

	}

	/**
	 * Returns a list whose size is always two: slot 0 holds the result cursor, already moved to
	 * its first row, or null when the query returned no rows or failed; slot 1 holds a one-row
	 * MatrixCursor with "Success" or the exception text. Cursors in the list are not closed here,
	 * so the caller must close them.
	 */
	public ArrayList runRawQuery(String sql) {

		// returned ArrayList has two elements: the result cursor (only when
		// rows were returned) and a cursor holding the status message
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<Cursor> alc;
		// Declared outside the try so both catch blocks can close a cursor that was obtained
		// before the failure.
		Cursor resultCursor = null;
		Cursor msgCursor;

		String sqlEx = "no sqlEx message";
		alc = new ArrayList<Cursor>(2);
		// The message cursor's only column is named "mesage"; anything reading slot 1 by column
		// name must use that exact spelling.
		String[] columns2 = new String[]{"mesage"};

		msgCursor = new MatrixCursor(columns2);
		// Both slots are filled with null first, because set() on a list that is still empty
		// throws IndexOutOfBoundsException; the constructor's capacity of 2 does not give the list
		// a size.
		alc.add(null);
		alc.add(null);

		try {

			// The SQL is passed unchanged with no bind arguments, so any statement the caller
			// supplies is executed.
			resultCursor = db.rawQuery(sql, null);

			if (resultCursor != null) {
				// getCount makes the cursor run the query, so errors in the SQL surface here or at
				// rawQuery and are caught below. Example: a SELECT matching 3 rows is moved to its
				// first row and kept in slot 0, while one matching 0 rows is closed and slot 0
				// stays null.
				if (resultCursor.getCount() > 0) {
					resultCursor.moveToFirst();
					alc.set(0, resultCursor);
				} else {
					resultCursor.close();
				}
			}

			((MatrixCursor) msgCursor).addRow(new Object[]{"Success"});
			// Reached only when neither call above threw; slot 1 then reads "Success" even when
			// slot 0 is null.
			alc.set(1, msgCursor);

		} catch (SQLException ex) {

			// On failure any cursor obtained is closed and slot 0 stays null, so the caller never
			// receives a cursor from a failed query.
			if (resultCursor != null) {
				resultCursor.close();
			}
			sqlEx = ex.getMessage();

			// getMessage can return null; the fallback text keeps the log line and the message row
			// non-empty.
			if (sqlEx == null) {
				sqlEx = "no sqlEx message";
			}

			Log.d("printing exception", sqlEx);

			((MatrixCursor) msgCursor).addRow(new Object[]{ExceptionMessages.format(
					"", sqlEx)});
			alc.set(1, msgCursor);
			return alc;

		} catch (Exception ex) {

			if (resultCursor != null) {
				resultCursor.close();
			}
			sqlEx = ex.getMessage();

			if (sqlEx == null) {
				sqlEx = "no sqlEx message";
			}

			Log.d("printing exception", sqlEx);

			((MatrixCursor) msgCursor).addRow(new Object[]{ExceptionMessages.format(
					"", sqlEx)});
			alc.set(1, msgCursor);
			return alc;
		}

		// Success path; the list holds the result cursor, or null, plus the "Success" message
		// cursor.
		return alc;
	}

	/**
	 * Creates the SystemDatabase.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// system and daily tables
		SqlStatements.execAll(db,
				"create table system (_id integer primary key autoincrement, systemId text not null, 'key' text not null, requestingSystemId text not null, name text not null, location text, timezoneid text, orientation text, orientation2 text, size text, panelNumber text, panelNumber2 text, panelPower text, panelPower2 text, panelBrand text, inverterNumber text, inverterPower text, inverterBrand text, arrayTilt text, arrayTilt2 text, shade text, installDate text, exportTariff text, latitude text, longitude text, statusInterval text, isDefault text, isIxlaviaSupporter text, isTeamMember text, noLiveData text, noConsumptionData text, useInstantPower text, fetchTS text not null, daily_fetchTS text, widget_fetchTS text, autoUpdate text, isSampleSystem text, FIELD_ALERT_HIGH_CONSUMPTION text, FIELD_ALERT_LOW_GENERATION text, FIELD_ALERT_SYSTEM_IDLE text, FIELD_ALERT_PERFORMANCE text, FIELD_ALERT_HIGH_V7 text, FIELD_ALERT_ALL text, FIELD_EXTENDED_VALUE1_LABEL text, FIELD_EXTENDED_VALUE1_UNIT text, FIELD_EXTENDED_VALUE2_LABEL text, FIELD_EXTENDED_VALUE2_UNIT text, FIELD_EXTENDED_VALUE3_LABEL text, FIELD_EXTENDED_VALUE3_UNIT text, FIELD_EXTENDED_VALUE4_LABEL text, FIELD_EXTENDED_VALUE4_UNIT text, FIELD_EXTENDED_VALUE5_LABEL text, FIELD_EXTENDED_VALUE5_UNIT text, FIELD_EXTENDED_VALUE6_LABEL text, FIELD_EXTENDED_VALUE6_UNIT text, teamType text, teamOutputs text, teamDescription text, isTeam text, FIELD_ESTIMATES_CSV text, customName text, fk_timeset_guid text, FIELD_INTR_GEN_CEILING text, FIELD_INTR_CON_CEILING text);",
				"create unique index if not exists system_systemId_uk on system (systemId);",
				"create index if not exists system_timeset_fk on system (fk_timeset_guid);",
				"create table daily (_id integer primary key autoincrement, date text not null, energyGenerated text, energyConsumption text, energyInsolation text, energyExported text, peakPower text, peakTime text, fetchTS text not null, energy_import_highshoulder text, energy_import_shoulder text, energy_import_peak text, energy_import_offpeak text, energyExp30DayAvg text, energyGen30DayAvg text, energyCon30DayAvg text, is30DayAvgStale text, insolation_fetchTS text, teamOutputs text, intraday_fetchTS text, fk_system_rowid integer not null);");

		// intraday table
		SqlStatements.execAll(db, "create unique index if not exists daily_system_date_uk on daily (fk_system_rowid, date);",
				"create table intraday (_id integer primary key autoincrement, date text not null, energy text, instant text, average text, consumeTotal text, consumeInstant text, consumeAverage text, temperature text, extendedValue1 text, extendedValue2 text, extendedValue3 text, extendedValue4 text, extendedValue5 text, extendedValue6 text, insolationEnergy text, insolationPower text, rate_type text, valueGenerate text, valueConsume text, valueTotal text, fetchTS text not null, fk_system_rowid integer not null, fk_day_rowid integer not null);",
				"create unique index if not exists intraday_system_datetime_uk on intraday (fk_system_rowid, date);",
				"create index if not exists intraday_day_fk on intraday (fk_day_rowid);");

		// widgetConfig, notification and byo scheme tables
		SqlStatements.execAll(db,
				"create table widgetConfig (_id integer primary key autoincrement, widgetId text, systemId text, widgetType text, widgetMode text, widgetSize text, graphWidth text, graphHeight text, colourGeneration text, colourConsumption text, colourInstant text, colourAverage text);",
				"create unique index if not exists widgetconfig_widgetId_uk on widgetConfig (widgetId);",
				"create table notification (_id integer primary key autoincrement, type text, text text, FIELD_IS_DELETED text);",
				"create table byoScheme (_id integer primary key autoincrement, name text not null, isBuiltIn BOOLEAN NOT NULL CHECK (isBuiltIn IN (0,1)));");

		// byo row and column tables
		SqlStatements.execAll(db,
				"create table byoRow (_id integer primary key autoincrement, name text not null, rowOrder integer, fk_scheme_rowid integer not null);",
				"create index if not exists byo_row_scheme_fk on byoRow (fk_scheme_rowid);",
				"create table byoColumn (_id integer primary key autoincrement, type integer not null, intradayTimeRangeType integer, regenerationTS integer, fk_row_rowid integer not null);",
				"create index if not exists byo_column_row_fk on byoColumn (fk_row_rowid);");

		// byo axis and series tables
		SqlStatements.execAll(db,
				"create table byoAxis (_id integer primary key autoincrement, type integer not null, barRendererStyle integer, labelFormat text, rangelabel text, fk_column_rowid integer not null);",
				"create index if not exists byo_axis_column_fk on byoAxis (fk_column_rowid);",
				"create table byoSeries (_id integer primary key autoincrement, type integer, rendererType integer, rendererOrder integer, lineType integer, lineColour integer, pointType integer, pointColour integer, fillType integer, fillColour integer, period_shift integer, factor real, label text, listColumn integer, listFormat text, fk_axis_rowid integer not null, system_rowid integer);",
				"create index if not exists byo_series_axis_fk on byoSeries (fk_axis_rowid);");

		// appLog and dashItem tables
		SqlStatements.execAll(db, "create index if not exists byo_series_system_fk on byoSeries (system_rowid);",
				"create table appLog (_id integer primary key autoincrement, timestamp text, tag text, message text, detail text);",
				"create table dashItem (_id integer primary key autoincrement, drillPeriod integer, daygroupType integer, dashOrder integer, fk_column_rowid integer not null);",
				"create index if not exists dashitem_column_fk on dashItem (fk_column_rowid);");

		// liveFeed and byo datalist cache tables
		// note: not all columns are used for uniqueness
		SqlStatements.execAll(db,
				"create table liveFeed (_id integer primary key autoincrement, name text, token text, liveFeedType integer, validateResponse text, generationMapping text, consumptionMapping text);",
				"create table byoDataListCacheItem (_id integer primary key autoincrement, fk_column_rowid integer, dateFrom text, dateTo text, dayGroupType integer, drillPeriod integer, col1Text text, col2Text text, col3Text text, col4Text text, col5Text text, col6Text text, col7Text text);",
				"create unique index if not exists datalist_cacheitem_uk on byoDataListCacheItem (fk_column_rowid,dateFrom,dateTo,dayGroupType,drillPeriod,col1Text)",
				"create index if not exists datalist_cacheitem_column_fk on byoDataListCacheItem (fk_column_rowid);");

		// system tariff and timeset tables
		SqlStatements.execAll(db,
				"create table system_tariffs (_id integer primary key autoincrement, fk_system_rowid integer, date_from text, import_rate_peak text, import_rate_offpeak text, import_rate_shoulder text, import_rate_highshoulder text, export_rate text, daily_service text, description text, is_compare text);",
				"create unique index if not exists system_tariffs_systemId_date_uk on system_tariffs (fk_system_rowid,date_from);",
				"create table timeset (_id integer primary key autoincrement, guid text, name text, distributor text, state text, retailer text, description text, move_with_dst text);",
				"create unique index if not exists timeset_guid_uk on timeset (guid);");

		// timesetDate and timesetitem tables
		SqlStatements.execAll(db,
				"create table timesetDate (_id integer primary key autoincrement, fk_timeset_rowid integer, effective_date text);",
				"create unique index if not exists timeset_timeset_date_uk on timesetDate (fk_timeset_rowid,effective_date);",
				"create index if not exists timesetdate_timeset_fk on timesetDate (fk_timeset_rowid);",
				"create table timesetitem (_id integer primary key autoincrement, fk_timeset_rowid integer, fk_timesetdate_rowid integer, time_from text, time_to text, day_monday text, day_tuesday text, day_wednesday text, day_thursday text, day_friday text, day_saturday text, day_sunday text, day_public_holiday text, rate_type text);");
		// onCreate builds the version 139 schema in one pass, so a new install never runs
		// onUpgrade; each table and index here must match what the whole upgrade chain produces
		// for an old install.
		db.execSQL("create index if not exists timesetitem_timeset_fk on timesetitem (fk_timeset_rowid);");
		// timesetitem is indexed on both of its parent links, timeset and timesetDate, the same
		// two indexes the version 132 upgrade block creates.
		db.execSQL("create index if not exists timesetitem_timesetdate_fk on timesetitem (fk_timesetdate_rowid);");

	}

	/**
	 * Upgrades an existing SystemDatabase.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// SQLiteOpenHelper runs this inside one transaction and stores newVersion only when it
		// returns normally. If a statement outside a try throws, everything rolls back, the file
		// stays at oldVersion and the next open starts again from the first matching block. The
		// blocks are independent ifs, not else-ifs. Example: oldVersion 130 runs blocks 131, 132
		// and so on through 139 in that order.
		Log.i("DBHelper", "Upgrading database from version " + oldVersion + " to " + newVersion);

		// Builds system with its full current column list and the unique systemId index, so later
		// blocks that add system columns meet columns that already exist on this path.
		if (oldVersion < 3) {
			// create system table
			db.execSQL("create table system (_id integer primary key autoincrement, systemId text not null, 'key' text not null, requestingSystemId text not null, name text not null, location text, timezoneid text, orientation text, orientation2 text, size text, panelNumber text, panelNumber2 text, panelPower text, panelPower2 text, panelBrand text, inverterNumber text, inverterPower text, inverterBrand text, arrayTilt text, arrayTilt2 text, shade text, installDate text, exportTariff text, latitude text, longitude text, statusInterval text, isDefault text, isIxlaviaSupporter text, isTeamMember text, noLiveData text, noConsumptionData text, useInstantPower text, fetchTS text not null, daily_fetchTS text, widget_fetchTS text, autoUpdate text, isSampleSystem text, FIELD_ALERT_HIGH_CONSUMPTION text, FIELD_ALERT_LOW_GENERATION text, FIELD_ALERT_SYSTEM_IDLE text, FIELD_ALERT_PERFORMANCE text, FIELD_ALERT_HIGH_V7 text, FIELD_ALERT_ALL text, FIELD_EXTENDED_VALUE1_LABEL text, FIELD_EXTENDED_VALUE1_UNIT text, FIELD_EXTENDED_VALUE2_LABEL text, FIELD_EXTENDED_VALUE2_UNIT text, FIELD_EXTENDED_VALUE3_LABEL text, FIELD_EXTENDED_VALUE3_UNIT text, FIELD_EXTENDED_VALUE4_LABEL text, FIELD_EXTENDED_VALUE4_UNIT text, FIELD_EXTENDED_VALUE5_LABEL text, FIELD_EXTENDED_VALUE5_UNIT text, FIELD_EXTENDED_VALUE6_LABEL text, FIELD_EXTENDED_VALUE6_UNIT text, teamType text, teamOutputs text, teamDescription text, isTeam text, FIELD_ESTIMATES_CSV text, customName text, fk_timeset_guid text, FIELD_INTR_GEN_CEILING text, FIELD_INTR_CON_CEILING text);");
			db.execSQL("create unique index if not exists system_systemId_uk on system (systemId);");
		}

		if (oldVersion < 4) {
			// SQLite's ADD COLUMN cannot add a NOT NULL column without a non-null default, so on
			// upgraded files daily.fetchTS accepts null, while tables built by onCreate reject it.
			db.execSQL("ALTER TABLE DAILY ADD COLUMN fetchTS text");
		}

		// intraday is created with every current column, which is why later intraday ALTERs for
		// those columns are limited to oldVersion 5 and above.
		if (oldVersion < 5) {
			// create intraday table
			db.execSQL("create table intraday (_id integer primary key autoincrement, date text not null, energy text, instant text, average text, consumeTotal text, consumeInstant text, consumeAverage text, temperature text, extendedValue1 text, extendedValue2 text, extendedValue3 text, extendedValue4 text, extendedValue5 text, extendedValue6 text, insolationEnergy text, insolationPower text, rate_type text, valueGenerate text, valueConsume text, valueTotal text, fetchTS text not null, fk_system_rowid integer not null, fk_day_rowid integer not null);");
		}

		if (oldVersion < 6) {
			// Added without the not null used in onCreate, for the same ADD COLUMN reason as
			// above.
			db.execSQL("ALTER TABLE DAILY ADD COLUMN fk_system_rowid integer");
			// An intraday table created by the version 5 block above already has both columns.
			if (oldVersion >= 5) {
				db.execSQL("ALTER TABLE INTRADAY ADD COLUMN fk_system_rowid integer");
				db.execSQL("ALTER TABLE INTRADAY ADD COLUMN fk_day_rowid integer");
			}
			// The if not exists clause lets this statement run even when an index of this name is
			// already present.
			db.execSQL("create index if not exists intraday_day_fk on intraday (fk_day_rowid);");
		}

		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE DAILY ADD COLUMN intraday_fetchTS text");
		}

		if (oldVersion < 12) {
			db.execSQL("ALTER TABLE SYSTEM ADD COLUMN isDefault text");
		}

		// Replaces the single-column date indexes with unique keys on (fk_system_rowid, date), so
		// a date may appear once per system. These statements are not in a try: an existing
		// duplicate pair throws and aborts the upgrade. The old indexes are dropped only where
		// they exist; a database of version 5 or below never had them on this path.
		if (oldVersion < 13) {
			// change to composite unique key
			SqlStatements.execAll(db, "DROP INDEX IF EXISTS fk_system_rowid", "DROP INDEX IF EXISTS daily_date_uk",
					"DROP INDEX IF EXISTS intraday_date_uk", "create unique index if not exists daily_system_date_uk on daily (fk_system_rowid, date);");
			// Second half of the composite-key change: at most one intraday row per system and
			// date value. An existing duplicate pair makes this statement throw and rolls back the
			// upgrade.
			db.execSQL("create unique index if not exists intraday_system_datetime_uk on intraday (fk_system_rowid, date);");
		}

		if (oldVersion < 14) {
			// re-create intraday day foreign key index
			db.execSQL("DROP INDEX IF EXISTS fk_day_rowid");
			db.execSQL("create index if not exists intraday_day_fk on intraday (fk_day_rowid);");
		}

		if (oldVersion < 15) {
			// Adds thirteen system columns in four groups (4, 4, 4 and 1), none inside a try, so a
			// column that already exists aborts the upgrade.
			SqlStatements.execAll(db, "ALTER TABLE system ADD COLUMN panelNumber text",
					"ALTER TABLE system ADD COLUMN panelPower text",
					"ALTER TABLE system ADD COLUMN panelBrand text",
					"ALTER TABLE system ADD COLUMN inverterNumber text");

			SqlStatements.execAll(db, "ALTER TABLE system ADD COLUMN inverterPower text",
					"ALTER TABLE system ADD COLUMN inverterBrand text",
					"ALTER TABLE system ADD COLUMN arrayTilt text",
					"ALTER TABLE system ADD COLUMN shade text");

			SqlStatements.execAll(db, "ALTER TABLE system ADD COLUMN installDate text",
					"ALTER TABLE system ADD COLUMN exportTariff text",
					"ALTER TABLE system ADD COLUMN latitude text",
					"ALTER TABLE system ADD COLUMN longitude text");

			db.execSQL("ALTER TABLE system ADD COLUMN statusInterval text");
		}

		if (oldVersion < 16) {
			// add consumption columns
			try {
				// Wrapped in a try because the same column is added again in block 22; for any
				// oldVersion below 16 both run, and whichever comes second throws and is only
				// printed.
				db.execSQL("ALTER TABLE daily ADD COLUMN energyConsumption text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}

			// An intraday table created by the version 5 block already has these columns.
			if (oldVersion >= 5) {
				// Only for intraday tables that existed before version 5, since a table built by
				// block 5 already has these columns.
				db.execSQL("ALTER TABLE intraday ADD COLUMN consumeTotal text");
				db.execSQL("ALTER TABLE intraday ADD COLUMN consumeInstant text");
			}
		}

		if (oldVersion < 17) {
			SqlStatements.execAll(db,
					"ALTER TABLE daily ADD COLUMN energy_import_highshoulder text",
					"ALTER TABLE daily ADD COLUMN energy_import_shoulder text",
					"ALTER TABLE daily ADD COLUMN energy_import_peak text",
					"ALTER TABLE daily ADD COLUMN energy_import_offpeak text");
		}

		if (oldVersion < 19) {
			db.execSQL("ALTER TABLE system ADD COLUMN daily_fetchTS text");
		}

		if (oldVersion < 20) {
			db.execSQL("ALTER TABLE system ADD COLUMN noLiveData text");
		}

		if (oldVersion < 22) {
			try {
				// For oldVersion 16 to 21 this adds the column; for lower versions block 16
				// already added it, so this ALTER throws and is printed.
				db.execSQL("ALTER TABLE daily ADD COLUMN energyConsumption text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 23) {
			// Three daily columns without a try; any one that already exists aborts the whole
			// upgrade.
			db.execSQL("ALTER TABLE daily ADD COLUMN energyGen30DayAvg text");
			db.execSQL("ALTER TABLE daily ADD COLUMN energyCon30DayAvg text");
			db.execSQL("ALTER TABLE daily ADD COLUMN is30DayAvgStale text");
		}

		if (oldVersion < 24) {
			db.execSQL("ALTER TABLE system ADD COLUMN isIxlaviaSupporter text");
			db.execSQL("ALTER TABLE system ADD COLUMN isTeamMember text");
		}

		if (oldVersion < 25) {
			db.execSQL("ALTER TABLE system ADD COLUMN widget_fetchTS text");
		}

		// Limited to oldVersion 5 through 25, the files whose intraday table was not built by
		// block 5 with temperature already in it.
		if (oldVersion < 26 && oldVersion >= 5) {
			db.execSQL("ALTER TABLE intraday ADD COLUMN temperature text");
		}

		if (oldVersion < 27) {
			db.execSQL("ALTER TABLE system ADD COLUMN autoUpdate text");
		}

		if (oldVersion < 28) {
			// Runs right after block 27 adds the column, so every system row present at upgrade
			// time starts with autoUpdate set to 'TRUE'.
			db.execSQL("UPDATE system SET autoUpdate = 'TRUE'");
		}

		if (oldVersion < 29) {
			// Built with every widget column, so for oldVersion below 29 the ALTERs in blocks 32
			// to 35 fail and are caught; each of those blocks shares one try, so the first failure
			// skips its partner.
			db.execSQL("create table widgetConfig (_id integer primary key autoincrement, widgetId text, systemId text, widgetType text, widgetMode text, widgetSize text, graphWidth text, graphHeight text, colourGeneration text, colourConsumption text, colourInstant text, colourAverage text);");
			db.execSQL("create unique index if not exists widgetconfig_widgetId_uk on widgetConfig (widgetId);");
		}

		if (oldVersion < 32) {
			try {
				db.execSQL("ALTER TABLE widgetConfig ADD COLUMN graphWidth text");
				db.execSQL("ALTER TABLE widgetConfig ADD COLUMN graphHeight text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 33) {
			try {
				db.execSQL("ALTER TABLE widgetConfig ADD COLUMN widgetSize text");
				// Shares the try with the ALTER, so it runs only when the column was newly added;
				// a table created by block 29 has no rows for it to fill anyway.
				db.execSQL("UPDATE widgetConfig SET widgetSize = '2x1'");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 34) {
			try {
				db.execSQL("ALTER TABLE widgetConfig ADD COLUMN colourGeneration text");
				db.execSQL("ALTER TABLE widgetConfig ADD COLUMN colourConsumption text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 35) {
			try {
				db.execSQL("ALTER TABLE widgetConfig ADD COLUMN colourInstant text");
				db.execSQL("ALTER TABLE widgetConfig ADD COLUMN colourAverage text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 36) {
			try {
				db.execSQL("ALTER TABLE system ADD COLUMN requestingSystemId text");
				// Copies systemId into requestingSystemId on every row; block 39 repeats the copy,
				// also overwriting any value written between versions 36 and 38.
				db.execSQL("UPDATE system SET requestingSystemId = systemId");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 39) {
			try {
				db.execSQL("UPDATE system SET requestingSystemId = systemId");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 45) {
			// fix to get master id and key
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// getString returns the "" default when the key is missing, so the lookup below runs
			// when the key is absent or stored as an empty string.
			String masterKey = settings.getString("prefGlobal_MasterSystemKey", "");
			String masterSystemId = settings.getString("prefGlobal_MasterSystemId", "");

			if (masterKey != null && masterKey.length() == 0) {

				try {
					Cursor cursor = db.rawQuery(
							"select requestingSystemId, \"key\"  from system where requestingSystemId = systemId",
							null);

					try {
						cursor.moveToFirst();

						// moveToFirst on an empty result leaves the cursor before the first row,
						// so isBeforeFirst catches "no matching row" and isNull(0) catches a null
						// id. Otherwise the first matching row's id and key are taken.
						if (!(cursor.isBeforeFirst() || cursor.isNull(0))) {

							masterSystemId = cursor.getString(0);
							masterKey = cursor.getString(1);
						}
					} catch (Throwable tx) {
						// Closes the cursor on any failure and rethrows; only SQLException is
						// caught by the outer handler, so any other throwable escapes onUpgrade
						// and rolls back the transaction.
						if (cursor != null) {
							try {
								cursor.close();
							} catch (Throwable closeEx) {
								// original failure is rethrown below
							}
						}
						throw tx;
					}
					cursor.close();
				} catch (SQLException sqlex) {
					sqlex.printStackTrace();
				}
			}

			// Runs only if the first lookup left the key empty, for example when no row matched or
			// the query threw; it differs only in passing an empty argument array.
			if (masterKey != null && masterKey.length() == 0) {

				try {
					Cursor cursor = db.rawQuery(
							"select requestingSystemId, \"key\"  from system where requestingSystemId = systemId",
							new String[0]);

					try {
						cursor.moveToFirst();

						if (!(cursor.isBeforeFirst() || cursor.isNull(0))) {

							masterSystemId = cursor.getString(0);
							masterKey = cursor.getString(1);
						}
					} catch (Throwable tx) {
						if (cursor != null) {
							try {
								cursor.close();
							} catch (Throwable closeEx) {
								// original failure is rethrown below
							}
						}
						throw tx;
					}
					cursor.close();
				} catch (SQLException sqlex) {
					sqlex.printStackTrace();
				}
			}

			// Writes back only a non-empty key. If the matched row's key column was null,
			// masterKey is null here and both preferences are left as they were.
			if (masterKey != null && masterKey.length() > 0) {

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("prefGlobal_MasterSystemId", masterSystemId);
				editor.putString("prefGlobal_MasterSystemKey", masterKey);
				editor.apply();
			}
		}

		if (oldVersion < 46) {
			// update widget mode texts to new value
			try {
				// All three UPDATEs share one try, so an exception from the first skips the other
				// two; the values from d_2 are spliced into the SQL text between quotes.
				db.execSQL("UPDATE widgetConfig SET widgetMode = '"
						+ d_2.E(2) + "' WHERE widgetMode = 'Generation'");
				db.execSQL("UPDATE widgetConfig SET widgetMode = '"
						+ d_2.E(5) + "' WHERE widgetMode = 'Consumption'");
				db.execSQL("UPDATE widgetConfig SET widgetMode = '"
						+ d_2.E(8) + "' WHERE widgetMode = 'Gen v Con'");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 48) {
			// update widget type texts to new value
			try {
				// As above, the two UPDATEs share one try and the values from d_2 are spliced into
				// quoted SQL literals.
				db.execSQL("UPDATE widgetConfig SET widgetType = '"
						+ d_2.Z(1) + "' WHERE widgetType = 'Text'");
				db.execSQL("UPDATE widgetConfig SET widgetType = '"
						+ d_2.Z(2) + "' WHERE widgetType = 'Graph'");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 50) {
			// update text representations of date and time formats to their code representation
			SharedPreferences settings49 = PreferenceManager.getDefaultSharedPreferences(context);

			// The defaults passed to getString apply when a preference was never set, so all four
			// keys are converted and written back whether or not the user ever changed them.
			String oldLongDateFormatStr = settings49.getString("prefGlobal_LongDateFormat",
					d_2.B(d_2.z()));
			String oldShortDateFormatStr = settings49.getString("prefGlobal_ShortDateFormat",
					d_2.M(d_2.K()));
			String oldShortMonthFormatStr = settings49.getString("prefGlobal_ShortMonthFormat",
					d_2.R(d_2.P()));
			String oldTimeFormatStr = settings49.getString("prefGlobal_TimeFormat",
					d_2.W(d_2.U()));

			// read int representation
			int longDateFormatMapping = d_2.A(oldLongDateFormatStr);

			int shortDateFormatMapping = d_2.L(oldShortDateFormatStr);

			int shortMonthFormatMapping = d_2.Q(oldShortMonthFormatStr);

			int timeFormatMapping = d_2.V(oldTimeFormatStr);

			// write int representation
			SharedPreferences.Editor editor49 = settings49.edit();

			// Results go back through String.valueOf, so these preferences stay String-typed and
			// code that reads them with getString keeps working.
			editor49.putString("prefGlobal_LongDateFormat", String.valueOf(d_2.C(longDateFormatMapping)));

			editor49.putString("prefGlobal_ShortDateFormat", String.valueOf(d_2.N(shortDateFormatMapping)));

			editor49.putString("prefGlobal_ShortMonthFormat", String.valueOf(d_2.S(shortMonthFormatMapping)));

			editor49.putString("prefGlobal_TimeFormat", String.valueOf(d_2.X(timeFormatMapping)));

			editor49.apply();
		}

		if (oldVersion < 51) {
			db.execSQL("ALTER TABLE system ADD COLUMN noConsumptionData text");
		}

		if (oldVersion < 52) {
			db.execSQL("ALTER TABLE system ADD COLUMN isSampleSystem text");
		}

		if (oldVersion < 53) {
			SqlStatements.execAll(db, "ALTER TABLE system ADD COLUMN orientation2 text",
					"ALTER TABLE system ADD COLUMN arrayTilt2 text",
					"ALTER TABLE system ADD COLUMN panelNumber2 text",
					"ALTER TABLE system ADD COLUMN panelPower2 text");
		}

		if (oldVersion < 54) {
			// Four alert columns without a try; a column that already exists aborts the upgrade.
			SqlStatements.execAll(db, "ALTER TABLE system ADD COLUMN FIELD_ALERT_HIGH_CONSUMPTION text",
					"ALTER TABLE system ADD COLUMN FIELD_ALERT_LOW_GENERATION text",
					"ALTER TABLE system ADD COLUMN FIELD_ALERT_SYSTEM_IDLE text",
					"ALTER TABLE system ADD COLUMN FIELD_ALERT_PERFORMANCE text");
		}

		if (oldVersion < 55) {
			// Created with FIELD_IS_DELETED already present, so block 57's ALTER on notification
			// fails and is caught for oldVersion below 55.
			db.execSQL("create table notification (_id integer primary key autoincrement, type text, text text, FIELD_IS_DELETED text);");
		}

		if (oldVersion < 57) {
			// Each ALTER has its own try, so a failure adding the system column does not prevent
			// the notification column from being added.
			try {
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_ALERT_HIGH_V7 text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}

			try {
				db.execSQL("ALTER TABLE notification ADD COLUMN FIELD_IS_DELETED text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 58) {
			db.execSQL("ALTER TABLE system ADD COLUMN FIELD_ALERT_ALL text");
		}

		if (oldVersion < 59) {
			// extended values for intraday data
			try {
				// The six ALTERs share one try: on an intraday table built by block 5 the first
				// throws and the rest are skipped, which is harmless because that table already
				// has all six.
				db.execSQL("ALTER TABLE intraday ADD COLUMN extendedValue1 text");
				db.execSQL("ALTER TABLE intraday ADD COLUMN extendedValue2 text");
				db.execSQL("ALTER TABLE intraday ADD COLUMN extendedValue3 text");
				db.execSQL("ALTER TABLE intraday ADD COLUMN extendedValue4 text");
				db.execSQL("ALTER TABLE intraday ADD COLUMN extendedValue5 text");
				db.execSQL("ALTER TABLE intraday ADD COLUMN extendedValue6 text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 60) {
			// system config for extended output values
			try {
				// Same pattern for system: a table built by block 3 already has all twelve
				// columns, so the first ALTER throws and the remaining eleven are skipped.
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_EXTENDED_VALUE1_LABEL text");
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_EXTENDED_VALUE1_UNIT text");
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_EXTENDED_VALUE2_LABEL text");
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_EXTENDED_VALUE2_UNIT text");
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_EXTENDED_VALUE3_LABEL text");
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_EXTENDED_VALUE3_UNIT text");
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_EXTENDED_VALUE4_LABEL text");
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_EXTENDED_VALUE4_UNIT text");
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_EXTENDED_VALUE5_LABEL text");
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_EXTENDED_VALUE5_UNIT text");
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_EXTENDED_VALUE6_LABEL text");
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_EXTENDED_VALUE6_UNIT text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 63) {
			try {
				// Stores the text 'NULL', not a SQL null; system tables built by onCreate or block
				// 3 declare fetchTS not null and would reject a real null.
				db.execSQL("UPDATE system SET fetchTS = 'NULL'");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 64) {
			try {
				db.execSQL("ALTER TABLE intraday ADD COLUMN consumeAverage text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 89) {
			// Rebuilding here gives byoSeries every current column, so the byoSeries ALTERs in
			// blocks 90 and 118 throw and are printed whenever this ran.
			recreateByoTables(db);
		}

		if (oldVersion < 90) {
			try {
				// Example: oldVersion 89 gains the column here; oldVersion 60 already got it from
				// the rebuild in block 89, so this throws and is printed.
				db.execSQL("ALTER TABLE byoSeries ADD COLUMN listFormat text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 91) {
			// add appLog table
			db.execSQL("create table appLog (_id integer primary key autoincrement, timestamp text, tag text, message text, detail text);");
		}

		if (oldVersion < 92) {
			// add detail column to appLog table
			try {

				// The table from block 91 already has detail, so for oldVersion below 91 this
				// throws and is caught; only files at version 91 gain the column here.
				db.execSQL("ALTER TABLE appLog ADD COLUMN detail text");

			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 93) {
			// add dashboard items table
			db.execSQL("create table dashItem (_id integer primary key autoincrement, drillPeriod integer, daygroupType integer, dashOrder integer, fk_column_rowid integer not null);");
			db.execSQL("create index if not exists dashitem_column_fk on dashItem (fk_column_rowid);");
		}

		if (oldVersion < 94) {
			// Created with liveFeedType and the three mapping columns, so the ALTERs in blocks 95
			// and 103 throw and are caught on this path.
			db.execSQL("create table liveFeed (_id integer primary key autoincrement, name text, token text, liveFeedType integer, validateResponse text, generationMapping text, consumptionMapping text);");
		}

		if (oldVersion < 95) {
			try {
				db.execSQL("ALTER TABLE liveFeed ADD COLUMN liveFeedType integer");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 96) {
			try {
				// Both ALTERs share one try, so if insolationPower already exists,
				// insolationEnergy is not attempted.
				db.execSQL("ALTER TABLE intraday ADD COLUMN insolationPower text");
				db.execSQL("ALTER TABLE intraday ADD COLUMN insolationEnergy text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 97) {
			try {
				db.execSQL("ALTER TABLE daily ADD COLUMN insolation_fetchTS text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 98) {
			try {
				// The unique key covers six of the columns, with col1Text as the only text column
				// in it, so rows that differ only in col2Text to col7Text conflict.
				db.execSQL("create table byoDataListCacheItem (_id integer primary key autoincrement, fk_column_rowid integer, dateFrom text, dateTo text, dayGroupType integer, drillPeriod integer, col1Text text, col2Text text, col3Text text, col4Text text, col5Text text, col6Text text, col7Text text);");
				db.execSQL("create unique index if not exists datalist_cacheitem_uk on byoDataListCacheItem (fk_column_rowid,dateFrom,dateTo,dayGroupType,drillPeriod,col1Text)");
				db.execSQL("create index if not exists datalist_cacheitem_column_fk on byoDataListCacheItem (fk_column_rowid);");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 99) {
			try {
				// Drops and rebuilds the cache table, discarding cached rows; for oldVersion below
				// 98 this replaces the table block 98 has just built.
				db.execSQL("drop table byoDataListCacheItem");
				db.execSQL("create table byoDataListCacheItem (_id integer primary key autoincrement, fk_column_rowid integer, dateFrom text, dateTo text, dayGroupType integer, drillPeriod integer, col1Text text, col2Text text, col3Text text, col4Text text, col5Text text, col6Text text, col7Text text);");
				db.execSQL("create unique index if not exists datalist_cacheitem_uk on byoDataListCacheItem (fk_column_rowid,dateFrom,dateTo,dayGroupType,drillPeriod,col1Text)");
				db.execSQL("create index if not exists datalist_cacheitem_column_fk on byoDataListCacheItem (fk_column_rowid);");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 101) {
			try {
				db.execSQL("ALTER TABLE system ADD COLUMN teamType text");
				db.execSQL("ALTER TABLE system ADD COLUMN teamDescription text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 102) {
			try {
				// The three ALTERs share one try; if isTeam or teamOutputs already exists on
				// system, daily.teamOutputs is not attempted.
				db.execSQL("ALTER TABLE system ADD COLUMN teamOutputs text");
				db.execSQL("ALTER TABLE system ADD COLUMN isTeam text");
				db.execSQL("ALTER TABLE daily ADD COLUMN teamOutputs text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 103) {
			try {
				db.execSQL("ALTER TABLE liveFeed ADD COLUMN validateResponse text");
				db.execSQL("ALTER TABLE liveFeed ADD COLUMN generationMapping text");
				db.execSQL("ALTER TABLE liveFeed ADD COLUMN consumptionMapping text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 104) {
			try {
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_ESTIMATES_CSV text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 105) {
			try {
				db.execSQL("ALTER TABLE daily ADD COLUMN energyInsolation text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 106) {
			try {
				// Clears insolation_fetchTS on every daily row with a real SQL null; the column is
				// nullable in every form of the table.
				db.execSQL("UPDATE daily SET insolation_fetchTS = null");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 107) {
			try {
				db.execSQL("ALTER TABLE system ADD COLUMN customName text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 108) {
			try {
				// Removes intraday rows whose fk_day_rowid is 0, that is, rows not linked to any
				// daily row id (autoincrement ids start at 1).
				db.execSQL("DELETE FROM intraday WHERE fk_day_rowid = 0");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 113) {
			try {
				db.execSQL("create table system_tariffs (_id integer primary key autoincrement, fk_system_rowid integer, date_from text, import_rate_peak text, import_rate_offpeak text, import_rate_shoulder text, import_rate_highshoulder text, export_rate text, daily_service text, description text, is_compare text);");
				db.execSQL("create unique index if not exists system_tariffs_systemId_date_uk on system_tariffs (fk_system_rowid,date_from);");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 115) {
			try {
				db.execSQL("ALTER TABLE daily ADD COLUMN energyExported text");
				db.execSQL("ALTER TABLE daily ADD COLUMN energyExp30DayAvg text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 116) {
			try {
				db.execSQL("ALTER TABLE system_tariffs ADD COLUMN description text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 117) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getInstance())
					.edit();
			// Raised unconditionally for oldVersion below 117 and written with apply(); the
			// database itself is not changed in this block.
			editor.putBoolean("pref_InitialiseSystemData", true);
			editor.apply();
		}

		if (oldVersion < 118) {
			try {
				// For oldVersion below 89 the rebuilt byoSeries already has rendererOrder, so this
				// throws and is printed; only files at 89 to 117 gain the column here, declared as
				// text.
				db.execSQL("ALTER TABLE byoSeries ADD COLUMN rendererOrder text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 119) {
			try {
				db.execSQL("ALTER TABLE system ADD COLUMN useInstantPower text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 131) {
			try {
				// Column and index share one try, so if the column already exists the index create
				// is skipped too.
				db.execSQL("ALTER TABLE system ADD COLUMN fk_timeset_guid text");
				db.execSQL("create index if not exists system_timeset_fk on system (fk_timeset_guid);");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 132) {
			try {
				// Each drop has its own try, so a missing table does not stop the other drops; all
				// timeset, date and item rows are discarded, while system rows keep their
				// fk_timeset_guid values.
				db.execSQL("drop table timeset");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}

			try {
				db.execSQL("drop table timesetDate");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}

			try {
				db.execSQL("drop table timesetitem");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}

			try {
				// The rebuild runs as one try; the first failing statement skips every later table
				// and index in the group.
				db.execSQL("create table timeset (_id integer primary key autoincrement, guid text, name text, distributor text, state text, retailer text, description text, move_with_dst text);");
				db.execSQL("create unique index if not exists timeset_guid_uk on timeset (guid);");
				db.execSQL("create table timesetDate (_id integer primary key autoincrement, fk_timeset_rowid integer, effective_date text);");
				db.execSQL("create unique index if not exists timeset_timeset_date_uk on timesetDate (fk_timeset_rowid,effective_date);");
				db.execSQL("create index if not exists timesetdate_timeset_fk on timesetDate (fk_timeset_rowid);");
				db.execSQL("create table timesetitem (_id integer primary key autoincrement, fk_timeset_rowid integer, fk_timesetdate_rowid integer, time_from text, time_to text, day_monday text, day_tuesday text, day_wednesday text, day_thursday text, day_friday text, day_saturday text, day_sunday text, day_public_holiday text, rate_type text);");
				db.execSQL("create index if not exists timesetitem_timeset_fk on timesetitem (fk_timeset_rowid);");
				db.execSQL("create index if not exists timesetitem_timesetdate_fk on timesetitem (fk_timesetdate_rowid);");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 133) {
			try {
				// On files whose intraday table was built by block 5 the column already exists, so
				// this throws and is printed.
				db.execSQL("ALTER TABLE intraday ADD COLUMN rate_type text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 134) {
			try {
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_INTR_GEN_CEILING text");
				db.execSQL("ALTER TABLE system ADD COLUMN FIELD_INTR_CON_CEILING text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 135) {
			try {
				db.execSQL("ALTER TABLE intraday ADD COLUMN valueGenerate text");
				db.execSQL("ALTER TABLE intraday ADD COLUMN valueConsume text");
				db.execSQL("ALTER TABLE intraday ADD COLUMN valueTotal text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 136) {
			try {
				db.execSQL("ALTER TABLE system_tariffs ADD COLUMN is_compare text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 137) {
			try {
				db.execSQL("ALTER TABLE system ADD COLUMN timezoneid text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 138) {
			try {
				// The timeset table rebuilt by block 132 already has move_with_dst, so for
				// oldVersion below 132 this throws and is printed; only files at 132 to 137 gain
				// it here.
				db.execSQL("ALTER TABLE timeset ADD COLUMN move_with_dst text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

		if (oldVersion < 139) {
			try {
				// The table built by blocks 98 and 99 already includes col7Text, so this ALTER
				// throws and is printed on any path that ran block 99.
				db.execSQL("ALTER TABLE byoDataListCacheItem ADD COLUMN col7Text text");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}

	}

}
