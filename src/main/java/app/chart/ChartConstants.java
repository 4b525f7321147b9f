/*
 * Holds a static int array constant for the chart package; the private constructor prevents
 * instances.
 */
package app.chart;

public final class ChartConstants {

    private ChartConstants() { }

    public static final int[] DEFAULTS = null;
}
