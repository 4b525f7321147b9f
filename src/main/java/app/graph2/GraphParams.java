/*
 * Plain mutable holder for the values that identify one graph view, with no behavior of its own.
 */
package app.graph2;

import app.byo.ColumnType;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import au.id.mcdonalds.ixlavia.ChartInterval;

class GraphParams {

    public int columnId;
    public long timestamp;
    public ColumnType system;
    public ChartInterval drillPeriod;
    public SummaryPeriod dayGroupType;
    public String title;

}
