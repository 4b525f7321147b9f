/*
 * Keeps one Row per row id in an unsynchronized map. getOrCreate builds a Row from the repository
 * on the first request and returns that same instance afterwards, until remove drops it.
 */
package app.graph2;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import app.byo.Row;

import java.util.HashMap;

public class DayCache {

    private final ApplicationContext context;
    private final HashMap cache;

    public DayCache(ApplicationContext context) {
        this.context = context;
        this.cache = new HashMap();
    }

    public void remove(long rowId) {
        this.cache.remove(rowId);
    }

    public Row getOrCreate(long rowId)  {

        if (!this.cache.containsKey(rowId)) {
            Row entity = new Row(this.context.getRepository(), rowId);
            this.cache.put(entity.getId(), entity);
        }

        return (Row) this.cache.get(rowId);
    }

}
