package chart;

import java.util.LinkedList;

import com.androidplot.xy.XYSeries;

/**
 * A rolling series for the live-feed graph: points are added at the end and dropped from the
 * front. A point added without an x is drawn at its index, so the graph scrolls as points roll.
 */
public class ChartSeries implements XYSeries {

    private final String title;
    private final LinkedList<Number> xVals = new LinkedList<Number>();
    private final LinkedList<Number> yVals = new LinkedList<Number>();

    public ChartSeries(String title) {
        this.title = title;
    }

    public void addPoint(Number x, Number y) {
        xVals.addLast(x);
        yVals.addLast(y);
    }

    public void removeFirst() {
        xVals.removeFirst();
        yVals.removeFirst();
    }

    public void clear() {
        xVals.clear();
        yVals.clear();
    }

    @Override
    public int size() {
        return yVals.size();
    }

    @Override
    public Number getX(int index) {
        Number x = xVals.get(index);
        return (x == null) ? index : x;
    }

    @Override
    public Number getY(int index) {
        return yVals.get(index);
    }

    @Override
    public String getTitle() {
        return title;
    }
}
