/*
 * Keeps one Series per row id in an unsynchronized map. getOrCreate builds a Series from the
 * repository on the first request and returns that same instance afterwards, until remove drops
 * it.
 */
package app.graph2;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import app.byo.Series;

import java.util.HashMap;

public class MonthCache {

    private final ApplicationContext context;
    private final HashMap cache;

    public MonthCache(ApplicationContext context) {
        this.context = context;
        this.cache = new HashMap();
    }

    public void remove(long rowId) {
        this.cache.remove(rowId);
    }

    public Series getOrCreate(long rowId)  {

        if (! this.cache.containsKey(rowId)) {
            Series entity = new Series(this.context.getRepository(), rowId);
            this.cache.put(entity.getId(), entity);
        }

        return (Series) this.cache.get(rowId);
    }

}
