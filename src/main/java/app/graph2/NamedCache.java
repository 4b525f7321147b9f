package app.graph2;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import app.energy.DBSystem;
import app.energy.WidgetConfig;

import java.io.IOException;
import java.util.HashMap;

/**
 * This class provides a cache of system entities. It provides a mechanism for getting a singleton instance
 * by either rowId or natural key and is implemented with two maps.
 */
public class NamedCache {

    private final ApplicationContext context;
    private final HashMap byId;
    private final HashMap byName;

    public NamedCache(ApplicationContext context, int context1) {

        // The switch has only a default branch, so the int argument never changes what is built.
        switch(context1) {
            default:
                this.context = context;
                this.byId = new HashMap();
                this.byName = new HashMap();

                break;

        }

    }

    /**
     * Adds a symbol to the cache keyed by Id and by widget id.
     * @param symbol the symbol being added.
     */
    private void register(WidgetConfig symbol) {

        this.byId.put(symbol.getRowId(), symbol);
        this.byName.put(symbol.getWidgetId(), symbol);

    }

    public void remove(long rowId) {

        // The name entry is found only through the entity stored under the id, so it must be
        // removed before the id entry.
        Object entity = byId.get(rowId);
        if (entity instanceof DBSystem) {
            byName.remove(((DBSystem) entity).getSystemId());
        } else if (entity instanceof WidgetConfig) {
            byName.remove(((WidgetConfig) entity).getWidgetId());
        }

        this.byId.remove(rowId);
    }

    /**
     * Returns the WidgetConfig for a widget id, creating it and registering it in both maps when
     * the name is absent.
     */
    public WidgetConfig getOrCreateByKey(String systemId) {

        if (! this.byName.containsKey(systemId)) {
            WidgetConfig entity = new WidgetConfig(context.getRepository(), systemId);
            this.register(entity);
        }

        return (WidgetConfig) this.byName.get(systemId);
    }

    public DBSystem getOrCreateById(long rowId)  {

        // A new entity goes into both maps, so a later lookup by either key returns the same
        // instance.
        if (! this.byId.containsKey(rowId)) {
            DBSystem entity = new DBSystem(this.context.getRepository(), rowId);
            this.byId.put(entity.getRowId(), entity);
            this.byName.put(entity.getSystemId(), entity);
        }

        return (DBSystem) this.byId.get(rowId);
    }

    public DBSystem getOrCreateByName(String systemId) throws IOException {

        if (! this.byName.containsKey(systemId)) {
            // If this constructor throws IOException, nothing is stored in either map.
            DBSystem entity = new DBSystem(this.context.getRepository(), systemId);
            this.byId.put(entity.getRowId(), entity);
            this.byName.put(entity.getSystemId(), entity);
        }

        return (DBSystem) this.byName.get(systemId);
    }

}
