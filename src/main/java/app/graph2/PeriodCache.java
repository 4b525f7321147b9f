/*
 * Keeps one ByoScheme per row id in an unsynchronized map. getOrCreate builds a ByoScheme from the
 * repository on the first request and returns that same instance afterwards, until remove drops
 * it.
 */
package app.graph2;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import app.byo.ByoScheme;

import java.util.HashMap;

public class PeriodCache {

    private final ApplicationContext context;
    private final HashMap cache;

    public PeriodCache(ApplicationContext context) {
        this.context = context;
        this.cache = new HashMap();
    }

    public void remove(long rowId) {
        this.cache.remove(rowId);
    }

    public ByoScheme getOrCreate(long rowId)  {

        if (! this.cache.containsKey(rowId)) {
            ByoScheme entity = new ByoScheme(this.context.getRepository(), rowId);
            this.cache.put(entity.getId(), entity);
        }

        return (ByoScheme) this.cache.get(rowId);
    }

}
