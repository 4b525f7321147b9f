package app.graph2;

import android.util.Log;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import app.byo.Column;

import java.util.HashMap;

public class ReadingTimer {

    /**
     * Both fields are Object because they hold either the context and map or the two timer marks;
     * resetStart replaces the map and resetEnd replaces the context.
     */
    private Object context;
    private Object cache;

    public ReadingTimer(ApplicationContext context) {
        this.context = context;
        this.cache = new HashMap();
    }

    public void remove2(long rowId) {
        ((HashMap) this.cache).remove(rowId);
    }

    public Column getOrCreate(long rowId)  {

        if (! ((HashMap) this.cache).containsKey(rowId)) {
            Column entity = new Column(((ApplicationContext) this.context).getRepository(), rowId);
            ((HashMap) this.cache).put(entity.getId(), entity);
        }

        return (Column) ((HashMap) this.cache).get(rowId);
    }

    /**
     * This form leaves both fields null, so only the timer methods are usable after both resets.
     */
    public ReadingTimer() {
    }

    public void resetStart() {

        this.cache = new j7.c_2();

    }

    public void resetEnd() {

        this.context = new j7.c_2();

    }

    //Logs the interval between the start and end marks
    public void logElapsed(String output) {
        // Both resets must run first, or these casts throw ClassCastException.
        j7.c_2 start1 = (j7.c_2) this.cache;
        j7.c_2 end1 = (j7.c_2) this.context;
        k7.e_2 interval = new j7.l_2(start1, end1);
        output = output + " : " + interval.d();
        Log.d("Timer", output);
    }


}
