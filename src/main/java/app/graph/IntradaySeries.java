package app.graph;

import app.byo.Series;
import app.energy.IntradayRecord;

import java.util.List;

/**
 * One day's intraday records of a series. The day was taken periodShift days back, so each time
 * is moved forward by as many days to line up with the day shown.
 */
class IntradaySeries extends DataLister1 {

    IntradaySeries(Series series, List records) {
        super(series);
        for (IntradayRecord record : (List<IntradayRecord>) records) {
            add(record.getDate().plusDays(series.getPeriodShift()).getMillis(), record.getValue(series.getMeasure()));
        }
    }
}
