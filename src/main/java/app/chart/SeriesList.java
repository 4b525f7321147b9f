/*
 * Keeps an ordered list of series, each paired with a formatter, wrapped as entries that the
 * subclass builds through createEntry. addSeries checks its arguments and appends. The query
 * methods walk the same list, reading the entry's a() as the formatter and b() as the series.
 */
package app.chart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import o2.f_2;
import o2.r_2;

@SuppressWarnings("rawtypes")
public abstract class SeriesList implements Serializable {

    private ArrayList items = new ArrayList();

    public boolean addSeries(Titled series, f_2 formatter) {

        // Both checks run before createEntry, so subclasses never receive a null series or
        // formatter.
        if (series == null || formatter == null)
            throw new IllegalArgumentException(
                    "Neither series nor formatter param may be null.");

        return items.add(createEntry(series, formatter));
    }

    /**
     * The series must be the same instance, and the formatter's runtime class must equal the given
     * class exactly; a subclass of that class does not match.
     */
    public boolean hasSeries(Titled series, Class formatter) {

        for (Object item : items) {
            r_2 entry = (r_2) item;

            if (entry.a().getClass() == formatter
                    && entry.b() == series)
                return true;
        }

        return false;
    }

    public List getFormatters() {

        ArrayList list = new ArrayList();

        for (Object item : items) {
            r_2 entry = (r_2) item;
            list.add(entry.a());
        }

        return list;
    }

    /**
     * Returns the backing list itself, so changes made through it change this object.
     */
    public List getEntries() {

        return items;
    }

    public List getSeries() {

        ArrayList list = new ArrayList(items.size());

        for (Object item : items) {
            r_2 entry = (r_2) item;
            list.add(entry.b());
        }

        return list;
    }

    public int size() {
        return items.size();
    }

    protected abstract r_2 createEntry(Titled series, f_2 formatter);

}
