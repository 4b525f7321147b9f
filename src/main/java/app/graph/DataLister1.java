package app.graph;

import app.byo.Series;

import com.androidplot.xy.XYSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * The points GraphBitmap plots for one BYO series: x is a time in milliseconds, y the series'
 * measure times its factor. The legend shows the series label.
 */
abstract class DataLister1 implements XYSeries {
    protected final Series series;
    private final List<Number> xValues = new ArrayList<>();
    private final List<Number> yValues = new ArrayList<>();
    /**
     * The series' rendererOrder, set for bar series. The bar renderer orders bars by the order
     * the series were added, so nothing reads this yet.
     */
    private Integer barOrder;

    DataLister1(Series series) {
        this.series = series;
    }

    protected void add(long millis, float value) {
        xValues.add(millis);
        yValues.add(value * series.getFactor());
    }

    public void applyBarSetting(Integer barOrder) {
        this.barOrder = barOrder;
    }

    @Override
    public String getTitle() {
        return series.getLabel();
    }

    @Override
    public int size() {
        return xValues.size();
    }

    @Override
    public Number getX(int index) {
        return xValues.get(index);
    }

    @Override
    public Number getY(int index) {
        return yValues.get(index);
    }
}
