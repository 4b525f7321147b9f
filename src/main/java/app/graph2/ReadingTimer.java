/*
 * Acts either as a Column cache by row id or as a stopwatch, with both roles sharing the same two
 * fields. As a cache, getOrCreate builds each Column from the repository once. As a timer,
 * resetStart stores the start time in the cache field and resetEnd stores the end time in the
 * context field.
 */
package app.graph2;

import android.util.Log;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.base.AbstractInterval;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import app.byo.Column;

import java.util.HashMap;

public class ReadingTimer {

    private Object context;
    private Object cache;

    public ReadingTimer(ApplicationContext context) {
        this.context = context;
        this.cache = new HashMap();
    }

    public void remove(long rowId) {
        ((HashMap) this.cache).remove(rowId);
    }

    public Column getOrCreate(long rowId)  {

        if (! ((HashMap) this.cache).containsKey(rowId)) {
            Column entity = new Column(((ApplicationContext) this.context).getRepository(), rowId);
            ((HashMap) this.cache).put(entity.getId(), entity);
        }

        return (Column) ((HashMap) this.cache).get(rowId);
    }

    public ReadingTimer() {
    }

    public void resetStart() {

        this.cache = new DateTime();

    }

    public void resetEnd() {

        this.context = new DateTime();

    }

    //Logs the interval between the start and end marks
    public void logElapsed(String output) {
        // Both resetStart and resetEnd must run first, with the end not before the start, because
        // Interval rejects an end before its start. The output is the caller's text followed by
        // the elapsed milliseconds.
        DateTime start1 = (DateTime) this.cache;
        DateTime end1 = (DateTime) this.context;
        AbstractInterval interval = new Interval(start1, end1);
        output = output + " : " + interval.toDurationMillis();
        Log.d("Timer", output);
    }


}
