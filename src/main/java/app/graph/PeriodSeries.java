package app.graph;

import app.byo.Series;
import app.energy.EnergyPeriodStats;

import org.joda.time.DateTime;

import java.util.List;

/**
 * Week, month or year totals of a series, each at its period's end date. The periods were taken
 * periodShift periods back (GraphBitmap.period gives the unit), so each end date is moved forward
 * by as many.
 */
class PeriodSeries extends DataLister1 {

    PeriodSeries(GraphBitmap owner, Series series, List periods) {
        super(series);
        for (EnergyPeriodStats stats : (List<EnergyPeriodStats>) periods) {
            DateTime periodEnd = new DateTime(stats.endDate);
            switch (owner.period.ordinal()) {
                case 1:
                    periodEnd = periodEnd.plusWeeks(series.getPeriodShift());
                    break;
                case 2:
                    periodEnd = periodEnd.plusMonths(series.getPeriodShift());
                    break;
                case 3:
                    periodEnd = periodEnd.plusYears(series.getPeriodShift());
                    break;
            }
            add(periodEnd.getMillis(), stats.getValue(series.getMeasure()));
        }
    }
}
