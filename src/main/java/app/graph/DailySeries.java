package app.graph;

import app.byo.Series;
import app.energy.DailyEnergy;

import org.joda.time.DateTime;

import java.util.List;

/**
 * Daily values of a series. The days were taken periodShift years back, so each day is moved
 * forward by as many years.
 */
class DailySeries extends DataLister1 {

    DailySeries(Series series, List days) {
        super(series);
        for (DailyEnergy day : (List<DailyEnergy>) days) {
            add(new DateTime(day.getDay()).plusYears(series.getPeriodShift()).getMillis(), day.getValue(series.getMeasure()));
        }
    }
}
