package app.widget;

import app.energy.IntradayRecord;

import com.androidplot.xy.XYSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * One intraday value of a widget graph: x is each record's time in milliseconds, y the value the
 * title names (generateAverage, generateInstant, generateTotal, consumeAverage, consumeInstant or
 * consumeTotal). The records may be given at construction or later through setData.
 */
class ChartSeries implements XYSeries {
    private final String title;
    private List<IntradayRecord> records = new ArrayList<>();

    ChartSeries(String title, List<IntradayRecord> records) {
        this.title = title;
        if (records != null) {
            setData(records);
        }
    }

    void setData(List<IntradayRecord> records) {
        this.records = records;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int size() {
        return records.size();
    }

    @Override
    public Number getX(int index) {
        return records.get(index).getDate().getMillis();
    }

    @Override
    public Number getY(int index) {
        IntradayRecord record = records.get(index);
        switch (title) {
            case "generateAverage":
                return record.getAverage();
            case "generateInstant":
                return record.getInstant();
            case "generateTotal":
                return record.getEnergy();
            case "consumeAverage":
                return record.getConsumeAverage();
            case "consumeInstant":
                return record.getConsumeInstant();
            case "consumeTotal":
                return record.getConsumeTotal();
            default:
                return null;
        }
    }
}
