/*
 * Keeps one Axis per row id in an unsynchronized map. getOrCreate builds an Axis from the
 * repository on the first request and returns that same instance afterwards, until remove drops
 * it.
 */
package app.graph2;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import app.byo.Axis;

import java.util.HashMap;

public class EntityCache {

    private final ApplicationContext context;
    private final HashMap cache;

    public EntityCache(ApplicationContext context) {
        this.context = context;
        this.cache = new HashMap();
    }

    public void remove(long rowId) {
        this.cache.remove(rowId);
    }

    public Axis getOrCreate(long rowId)  {

        if (!this.cache.containsKey(rowId)) {
            Axis entity = new Axis(context.getRepository(), rowId);
            this.cache.put(entity.getId(), entity);
        }

        return (Axis) this.cache.get(rowId);
    }

}
