/*
 * Rebuilds the tariff tables from scratch. Every timeset the timeset cursor returns is deleted,
 * and then five timesets are inserted with guids "0" to "4", each with one TimesetDate effective
 * from 1980-01-01. Four of them also get TimeSetItem rows, each an HHMM time_from/time_to range
 * with a rate_type and day flags, saved against that date. Each timeset is inserted before its
 * date is built from it, and each date is inserted before its items. Finally rate_type is cleared
 * on all intraday rows.
 */
package app.graph2;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import app.energy.AppDatabase;
import app.energy.TimeSetItem;
import app.energy.Timeset;
import app.energy.TimesetDate;
import org.joda.time.DateTime;

/**
 * Holds only the database handle and a log tag; all of the work happens in seedTariffs.
 */
public class TariffSeeder {
    private final String tag = TariffSeeder.class.getSimpleName();
    private final AppDatabase database;

    public TariffSeeder(AppDatabase database) {
        this.database = database;
    }

    /**
     * Works in three phases in a fixed order: delete each timeset the cursor returns, insert the
     * five seeded timesets in guid order, then clear the intraday rate types.
     */
    public void seedTariffs() {
        Cursor cursor = database.getTimesetCursor();
        // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs and
        // only the close follows.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no _id
            // column, and that would also skip the close below.
            long tsid = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
            // Each row is wrapped in a Timeset by its id and deleted before the cursor advances.
            new Timeset(database, tsid).delete();
            cursor.moveToNext();
        }
        cursor.close();

        Log.i(tag, "Loading Default");
        // The Default timeset gets a date but no items, so it defines no time ranges. Its state,
        // retailer and distributor are all the literal "DEFAULT".
        Timeset ts0 = new Timeset(database);
        ts0.putString("guid", "0");
        ts0.putString("name", "Default");
        ts0.putString("state", "DEFAULT");
        ts0.putString( "retailer", "DEFAULT");
        ts0.putString("distributor", "DEFAULT");
        ts0.putString("description", "The default configuration for non Time Of Use systems.");
        ts0.insert();
        // Built from ts0 only after ts0.insert(), which is the same order every block below
        // follows.
        TimesetDate timeset0 = new TimesetDate(database, ts0);
        timeset0.putDate("effective_date", DateTime.parse("1980-01-01"));
        timeset0.insert();

        // Four items: 0700-0900 Peak, 0900-1700 Shoulder, 1700-2000 Peak and 2000-2200 Shoulder.
        // Each range ends where the next begins, so 0700 to 2200 is covered without overlap, and
        // no item covers 2200 to 0700.
        Log.i(tag, "Loading NSW_Essential_Origin");
        {
            // NSW Essential Origin
            Timeset ts = new Timeset(database);
            ts.putString("guid", "1");
            ts.putString("name", "NSW / Essential / Origin");
            ts.putString("state", "NSW");
            ts.putString("distributor", "Essential Energy");
            ts.putString("retailer", "Origin Energy");
            ts.putString("description", "");
            ts.insert();
            TimesetDate t = new TimesetDate(database, ts);
            t.putDate("effective_date", DateTime.parse("1980-01-01"));
            t.insert();

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                // Times are four-digit 24-hour strings, as in "0700" to "0900".
                tt.setValue("time_from", "0700");
                tt.setValue("time_to", "0900");
                // Each item in this block sets only the Wednesday, Thursday and Friday flags.
                // Every other day flag stays as the new TimeSetItem has it.
                FlagSetter.applyFlags(tt, "rate_type", "Peak",true,true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.save();
            }

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "0900");
                tt.setValue("time_to", "1700");
                FlagSetter.applyFlags(tt, "rate_type", "Shoulder", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.save();
            }

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "1700");
                tt.setValue("time_to", "2000");
                FlagSetter.applyFlags(tt, "rate_type", "Peak", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.save();
            }

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "2000");
                tt.setValue("time_to", "2200");
                FlagSetter.applyFlags(tt, "rate_type", "Shoulder", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.save();
            }
        }

        // Uses the same four ranges and rate types as the Essential Origin block, but each item
        // also sets the Saturday and Sunday flags.
        Log.i(tag, "Loading ACT_EVO_ActewAGL");
        {
            // ACT EVO ActewAGL
            Timeset ts = new Timeset(database);
            ts.putString("guid", "2");
            ts.putString("name", "ACT / EVO / ActewAGL");
            ts.putString("state", "ACT");
            ts.putString("distributor", "EvoEnergy");
            ts.putString("retailer", "ActewAGL");
            ts.putString("description", "");
            // Only this timeset calls setMoveWithDst(true); the others leave that setting as
            // Timeset has it.
            ts.setMoveWithDst(true);
            ts.insert();
            TimesetDate t = new TimesetDate(database, ts);
            t.putDate("effective_date", DateTime.parse("1980-01-01"));
            t.insert();

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "0700");
                tt.setValue("time_to", "0900");
                FlagSetter.applyFlags(tt, "rate_type", "Peak", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.setSaturday(true);
                tt.setSunday(true);
                tt.save();
            }

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "0900");
                tt.setValue("time_to", "1700");
                FlagSetter.applyFlags(tt, "rate_type", "Shoulder", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.setSaturday(true);
                tt.setSunday(true);
                tt.save();
            }

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "1700");
                tt.setValue("time_to", "2000");
                FlagSetter.applyFlags(tt, "rate_type", "Peak", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.setSaturday(true);
                tt.setSunday(true);
                tt.save();
            }

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "2000");
                tt.setValue("time_to", "2200");
                FlagSetter.applyFlags(tt, "rate_type", "Shoulder", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.setSaturday(true);
                tt.setSunday(true);
                tt.save();
            }
        }

        // Three Wednesday-to-Friday items (0700-1400 Shoulder, 1400-2000 Peak and 2000-2200
        // Shoulder), plus one 0700-2200 Shoulder item for Saturday and Sunday.
        Log.i(tag, "Loading NSW_Ausgrid_All");
        {
            // NSW Ausgrid All
            Timeset ts = new Timeset(database);
            ts.putString("guid", "3");
            ts.putString("name", "NSW / Ausgrid / All");
            ts.putString("state", "NSW");
            ts.putString("distributor", "Austgrid");
            ts.putString("retailer", "All");
            ts.putString("description", "");
            ts.insert();
            TimesetDate t = new TimesetDate(database, ts);
            t.putDate("effective_date", DateTime.parse("1980-01-01"));
            t.insert();

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "0700");
                tt.setValue("time_to", "1400");
                FlagSetter.applyFlags(tt, "rate_type", "Shoulder", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.save();
            }

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "1400");
                tt.setValue("time_to", "2000");
                FlagSetter.applyFlags(tt, "rate_type", "Peak", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.save();
            }

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "2000");
                tt.setValue("time_to", "2200");
                FlagSetter.applyFlags(tt, "rate_type", "Shoulder", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.save();
            }

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "0700");
                tt.setValue("time_to", "2200");
                // Unlike the other items, this one sets rate_type with setValue directly rather
                // than through FlagSetter.applyFlags, and it sets only the weekend flags.
                tt.setValue("rate_type", "Shoulder");
                tt.setSaturday(true);
                tt.setSunday(true);
                tt.save();
            }
        }

        // Three items: 0700-1700 Shoulder, 1700-2000 Peak and 2000-2200 Shoulder, again with only
        // the Wednesday to Friday flags.
        Log.i(tag, "Loading NSW_Essential_Momentum");
        {
            // NSW Essential Momentum
            Timeset ts4 = new Timeset(database);
            ts4.putString("guid","4");
            ts4.putString("name", "NSW / Essential / Momentum");
            ts4.putString("state", "NSW");
            ts4.putString("distributor", "Essential Energy");
            ts4.putString("retailer", "Momentum Energy");
            ts4.putString("description", "");
            ts4.insert();
            TimesetDate t = new TimesetDate(database, ts4);
            t.putDate("effective_date", DateTime.parse("1980-01-01"));
            t.insert();

            {
                TimeSetItem tt = new TimeSetItem(database, t);
            }

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "0700");
                tt.setValue("time_to", "1700");
                FlagSetter.applyFlags(tt, "rate_type", "Shoulder", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.save();
            }

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "1700");
                tt.setValue("time_to", "2000");
                FlagSetter.applyFlags(tt, "rate_type", "Peak", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.save();
            }

            {
                TimeSetItem tt = new TimeSetItem(database, t);
                tt.setValue("time_from", "2000");
                tt.setValue("time_to", "2200");
                FlagSetter.applyFlags(tt, "rate_type", "Shoulder", true, true);
                tt.setWednesday(true);
                tt.setThursday(true);
                tt.setFriday(true);
                tt.save();
            }
        }

        // Runs once, after all the inserts, directly on the SQL database. With no WHERE clause it
        // nulls rate_type on every intraday row, whatever that row holds.
        database.getDatabase().execSQL("update intraday set rate_type = null");

    }
}
