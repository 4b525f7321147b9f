package app.graph;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.byo.Axis;
import app.byo.Column;
import app.byo.ColumnType;
import app.byo.Series;
import app.byo.SeriesType;
import app.graph2.KiloWattFormatter;
import app.graph2.SiNumberFormat;
import app.energy.DBSystem;
import app.energy.DailyEnergy;
import app.energy.EnergyPeriodStats;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.SummaryPeriod;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.o_2;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import o2.t_2;
import o2.v_2;
import o2.z_2;

import r2.a0_2;

/**
 * Renders one graph column as a single bitmap by stacking four XYPlots of the same size: left top,
 * left bottom, right top and right bottom. Each plot takes its series from the column's axis with
 * the matching index 1 to 4.
 */
public class GraphBitmap {
    private final ApplicationContext context;
    private final float sidePadding;
    private final float topPadding;
    private final Column dataSource;
    private final Integer height;
    private final Integer width;
    private final j7.c_2 startDate;
    private final j7.c_2 endDate;
    final SummaryPeriod period;
    private final boolean compact;
    private XYPlot leftTopPlot;
    private XYPlot leftBottomPlot;
    private XYPlot rightTopPlot;
    private XYPlot rightBottomPlot;

    /**
     * All setup happens here, including querying and adding every series, so getBitmap can be
     * called as soon as construction returns. The same width and height are applied to all four
     * plots.
     */
    public GraphBitmap(Long columnId, Integer width, Integer height, j7.c_2 startDate,
                       j7.c_2 endDate, SummaryPeriod period, boolean compact) {
        this.context = ApplicationContext.getInstance();
        q2.g_2.b(context);
        sidePadding = q2.g_2.a(26.0f);
        topPadding = q2.g_2.a(10.0f);

        this.dataSource = context.getIntradayCache().getColumn(columnId);
        this.height = height;
        this.width = width;
        this.startDate = startDate;
        this.endDate = endDate;
        this.period = period;
        this.compact = compact;

        // initialize our XYPlot reference:
        leftTopPlot = new XYPlot(context, "xyPlotl1", com.androidplot.c_2.USE_MAIN_THREAD);
        leftBottomPlot = new XYPlot(context, "xyPlotl2", com.androidplot.c_2.USE_MAIN_THREAD);
        rightTopPlot = new XYPlot(context, "xyPlotr1", com.androidplot.c_2.USE_MAIN_THREAD);
        rightBottomPlot = new XYPlot(context, "xyPlotr2", com.androidplot.c_2.USE_MAIN_THREAD);

        // All four plots get identical bounds at the origin, so their drawing caches line up when
        // drawPlot and getBitmap paint them at 0,0 onto one canvas.
        leftTopPlot.measure(width, height);
        leftBottomPlot.measure(width, height);
        rightTopPlot.measure(width, height);
        rightBottomPlot.measure(width, height);
        leftTopPlot.layout(0, 0, width, height);
        leftBottomPlot.layout(0, 0, width, height);
        rightTopPlot.layout(0, 0, width, height);
        rightBottomPlot.layout(0, 0, width, height);

        // The cache must be on for getDrawingCache in drawPlot; drawPlot switches it off again
        // after use.
        leftTopPlot.setDrawingCacheEnabled(true);
        leftBottomPlot.setDrawingCacheEnabled(true);
        rightTopPlot.setDrawingCacheEnabled(true);
        rightBottomPlot.setDrawingCacheEnabled(true);

        leftTopPlot.u(3, Float.valueOf(0f), Float.valueOf(0f));
        leftBottomPlot.u(3, Float.valueOf(0f), Float.valueOf(0f));
        rightTopPlot.u(3, Float.valueOf(0f), Float.valueOf(0f));
        rightBottomPlot.u(3, Float.valueOf(0f), Float.valueOf(0f));

        leftTopPlot.t(null);
        leftBottomPlot.t(null);
        rightTopPlot.t(null);
        rightBottomPlot.t(null);

        leftTopPlot.s(null);
        leftBottomPlot.s(null);
        rightTopPlot.s(null);
        rightBottomPlot.s(null);

        leftTopPlot.z(0.0f, 0.0f, 0.0f, 0.0f);
        leftBottomPlot.z(0.0f, 0.0f, 0.0f, 0.0f);
        rightTopPlot.z(0.0f, 0.0f, 0.0f, 0.0f);
        rightBottomPlot.z(0.0f, 0.0f, 0.0f, 0.0f);

        leftTopPlot.A(0.0f, 0.0f, 0.0f, 0.0f);
        leftBottomPlot.A(0.0f, 0.0f, 0.0f, 0.0f);
        rightTopPlot.A(0.0f, 0.0f, 0.0f, 0.0f);
        rightBottomPlot.A(0.0f, 0.0f, 0.0f, 0.0f);

        leftTopPlot.j().L(false);
        leftBottomPlot.j().L(false);
        rightTopPlot.j().L(false);
        rightBottomPlot.j().L(false);

        leftTopPlot.J().L(true);
        leftBottomPlot.J().L(false);
        rightTopPlot.J().L(false);
        rightBottomPlot.J().L(false);

        leftBottomPlot.P().L(false);
        rightTopPlot.P().L(false);
        rightBottomPlot.P().L(false);

        double step;
        if (compact) {
            step = 4;
        } else {
            step = 11;
        }
        leftTopPlot.b0(1, step);
        leftBottomPlot.b0(1, step);
        rightTopPlot.b0(1, step);
        rightBottomPlot.b0(1, step);

        leftTopPlot.X(1);
        leftBottomPlot.X(1);
        rightTopPlot.X(1);
        rightBottomPlot.X(1);

        leftTopPlot.J().M().setTextSize(q2.g_2.a(8.0f));
        leftTopPlot.P().M().setTextSize(q2.g_2.a(8.0f));

        com.androidplot.xy.l_2 topLeftPane = leftTopPlot.K();
        com.androidplot.xy.l_2 bottomLeftPane = leftBottomPlot.K();
        com.androidplot.xy.l_2 topRightPane = rightTopPlot.K();
        com.androidplot.xy.l_2 bottomRightPane = rightBottomPlot.K();

        t_2 paneSize = new t_2(0.0f, v_2.FILL, 0.0f, v_2.FILL);
        topLeftPane.K(paneSize);
        bottomLeftPane.K(paneSize);
        topRightPane.K(paneSize);
        bottomRightPane.K(paneSize);

        topLeftPane.e(0.0f, 0.0f, 0.0f, 0.0f);
        bottomLeftPane.e(0.0f, 0.0f, 0.0f, 0.0f);
        topRightPane.e(0.0f, 0.0f, 0.0f, 0.0f);
        bottomRightPane.e(0.0f, 0.0f, 0.0f, 0.0f);

        topLeftPane.a(sidePadding, topPadding, sidePadding, sidePadding);
        bottomLeftPane.a(sidePadding, topPadding, sidePadding, sidePadding);
        topRightPane.a(sidePadding, topPadding, sidePadding, sidePadding);
        bottomRightPane.a(sidePadding, topPadding, sidePadding, sidePadding);

        // Only the top-left pane gets a real colour. The other panes get 0, which as an ARGB int
        // is fully transparent, so the base plot shows through them. getBitmap also fills the
        // whole canvas with this top-left colour.
        topLeftPane.p().setColor(leftTopPlot.getResources().getColor(R.color.background_material_dark));
        bottomLeftPane.p().setColor(0);
        topRightPane.p().setColor(0);
        bottomRightPane.p().setColor(0);

        bottomLeftPane.W(null);
        topRightPane.W(null);
        bottomRightPane.W(null);

        bottomLeftPane.U(null);
        topRightPane.U(null);
        bottomRightPane.U(null);

        bottomLeftPane.d0(null);
        topRightPane.d0(null);
        bottomRightPane.d0(null);

        bottomLeftPane.e0(null);
        bottomRightPane.e0(null);

        topLeftPane.a0(com.androidplot.xy.j_2.BOTTOM, com.androidplot.xy.j_2.LEFT);
        bottomLeftPane.a0(com.androidplot.xy.j_2.LEFT);
        topRightPane.a0(com.androidplot.xy.j_2.RIGHT);
        bottomRightPane.a0(com.androidplot.xy.j_2.RIGHT);

        float textSize = q2.g_2.a(8.0f);
        topLeftPane.S(com.androidplot.xy.j_2.BOTTOM).b().setTextSize(textSize);
        au.id.mcdonalds.ixlavia.R().e(-1.0f * textSize);
        topLeftPane.X(q2.g_2.a(2.0f));

        topLeftPane.S(com.androidplot.xy.j_2.LEFT).b().setTextSize(textSize);
        topLeftPane.S(com.androidplot.xy.j_2.LEFT).b().setTextAlign(Paint.Align.RIGHT);
        au.id.mcdonalds.ixlavia.R().f(q2.g_2.a(-2.0f));
        topLeftPane.Y(q2.g_2.a(2.0f));

        topRightPane.S(com.androidplot.xy.j_2.RIGHT).b().setTextSize(textSize);
        topRightPane.S(com.androidplot.xy.j_2.RIGHT).b().setTextAlign(Paint.Align.LEFT);
        au.id.mcdonalds.ixlavia.R().g(q2.g_2.a(-2.0f));
        topRightPane.Z(q2.g_2.a(2.0f));

        bottomRightPane.S(com.androidplot.xy.j_2.RIGHT).b().setTextSize(0.0f);

        topLeftPane.B(0.0f, o2.h_2.ABSOLUTE_FROM_CENTER, 0.0f, z_2.ABSOLUTE_FROM_CENTER, o2.a_2.CENTER);
        bottomLeftPane.B(0.0f, o2.h_2.ABSOLUTE_FROM_CENTER, 0.0f, z_2.ABSOLUTE_FROM_CENTER, o2.a_2.CENTER);
        topRightPane.B(0.0f, o2.h_2.ABSOLUTE_FROM_CENTER, 0.0f, z_2.ABSOLUTE_FROM_CENTER, o2.a_2.CENTER);
        bottomRightPane.B(0.0f, o2.h_2.ABSOLUTE_FROM_CENTER, 0.0f, z_2.ABSOLUTE_FROM_CENTER, o2.a_2.CENTER);

        o_2 topLeftGraph = leftTopPlot.L();
        o_2 bottomLeftGraph = leftBottomPlot.L();
        o_2 topRightGraph = rightTopPlot.L();
        o_2 bottomRightGraph = rightBottomPlot.L();

        topLeftGraph.K(new t_2(250.0f, v_2.ABSOLUTE, 400.0f, v_2.ABSOLUTE));
        topLeftGraph.a(1.0f, 1.0f, 1.0f, 1.0f);
        topLeftGraph.T(new o2.e_2(1, 6, 2));
        au.id.mcdonalds.ixlavia.R(new t_2(q2.g_2.a(10.0f), v_2.ABSOLUTE, q2.g_2.a(10.0f), v_2.ABSOLUTE));
        topLeftGraph.Q(false);
        topLeftGraph.P().setTextSize(q2.g_2.a(9.0f));
        topLeftGraph.P().setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        topLeftGraph.B(q2.g_2.a(30.0f), o2.h_2.ABSOLUTE_FROM_LEFT, topPadding + 5, z_2.ABSOLUTE_FROM_TOP,  o2.a_2.LEFT_TOP);

        bottomLeftGraph.K(new t_2(250.0f, v_2.ABSOLUTE, 300.0f, v_2.ABSOLUTE));
        bottomLeftGraph.a(1.0f, 1.0f, 1.0f, 1.0f);
        bottomLeftGraph.T(new o2.e_2(1, 6, 2));
        bottomLeftGraph.Q(false);
        au.id.mcdonalds.ixlavia.R(new t_2(q2.g_2.a(10.0f), v_2.ABSOLUTE, q2.g_2.a(10.0f), v_2.ABSOLUTE));
        bottomLeftGraph.P().setTextSize(q2.g_2.a(9.0f));
        bottomLeftGraph.P().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        bottomLeftGraph.B(q2.g_2.a(30.0f), o2.h_2.ABSOLUTE_FROM_LEFT, 75 + topPadding, z_2.ABSOLUTE_FROM_TOP,  o2.a_2.LEFT_TOP);

        topRightGraph.K(new t_2(250.0f, v_2.ABSOLUTE, 300.0f, v_2.ABSOLUTE));
        topRightGraph.a(1.0f, 1.0f, 1.0f, 1.0f);
        topRightGraph.T(new o2.e_2(1, 6, 2));
        au.id.mcdonalds.ixlavia.R(new t_2(q2.g_2.a(10.0f), v_2.ABSOLUTE, q2.g_2.a(10.0f), v_2.ABSOLUTE));
        topRightGraph.P().setTextSize(q2.g_2.a(9.0f));
        topRightGraph.Q(false);
        topRightGraph.P().setTextAlign(Paint.Align.RIGHT);
        topRightGraph.P().setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        topRightGraph.G(260);
        topRightGraph.B(q2.g_2.a(30.0f), o2.h_2.ABSOLUTE_FROM_RIGHT, topPadding + 5, z_2.ABSOLUTE_FROM_TOP,  o2.a_2.RIGHT_TOP);

        bottomRightGraph.K(new t_2(250.0f, v_2.ABSOLUTE, 300.0f, v_2.ABSOLUTE));
        bottomRightGraph.a(1.0f, 1.0f, 1.0f, 1.0f);
        bottomRightGraph.T(new o2.e_2(1, 6, 2));
        au.id.mcdonalds.ixlavia.R(new t_2(q2.g_2.a(10.0f), v_2.ABSOLUTE, q2.g_2.a(10.0f), v_2.ABSOLUTE));
        bottomRightGraph.Q(false);
        bottomRightGraph.P().setTextSize(q2.g_2.a(9.0f));
        bottomRightGraph.P().setTextAlign(Paint.Align.RIGHT);
        bottomRightGraph.P().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        bottomRightGraph.G(260);
        bottomRightGraph.B(q2.g_2.a(30.0f), o2.h_2.ABSOLUTE_FROM_RIGHT, 75 + topPadding, z_2.ABSOLUTE_FROM_TOP,  o2.a_2.RIGHT_TOP);

        // A single instance is shared by all four legends.
        EnergyDatabase ed = new EnergyDatabase(this);
        topLeftGraph.S(ed);
        bottomLeftGraph.S(ed);
        topRightGraph.S(ed);
        bottomRightGraph.S(ed);

        // Index 1 to 4 picks the column's axis for each plot. The plots must be populated before
        // the legend placement below, which tests and counts what each plot now holds.
        populatePlot(leftTopPlot, 1);
        populatePlot(leftBottomPlot, 2);
        populatePlot(rightTopPlot, 3);
        populatePlot(rightBottomPlot, 4);

        // Place the legend of a bottom plot below the entries of the matching top plot's legend.
        if (!((a0_2) leftBottomPlot.f()).e().isEmpty()) {
            // The top plot's entry count plus one row sets the offset. For example, 3 entries give
            // lines = 4, and with a text height of 20 and a spacing term of 4 the legend starts 96
            // below topPadding.
            int lines = ((a0_2) leftTopPlot.f()).e().size() + 1;
            Rect bounds = new Rect();
            // Only the height of these bounds is used, as the height of one legend line in this
            // paint.
            leftBottomPlot.L().P().getTextBounds("0000", 0, 4, bounds);
            int textHeight = bounds.height();
            leftBottomPlot.L().B(q2.g_2.a(30.0f), o2.h_2.ABSOLUTE_FROM_RIGHT, topPadding + lines * (textHeight + q2.g_2.a(2.0f)), z_2.ABSOLUTE_FROM_TOP,  o2.a_2.RIGHT_TOP);
        }
        if (!((a0_2) rightBottomPlot.f()).e().isEmpty()) {
            int rows = ((a0_2) rightTopPlot.f()).e().size() + 1;
            Rect bounds = new Rect();
            rightBottomPlot.L().P().getTextBounds("0000", 0, 4, bounds);
            int textHeight = bounds.height();
            rightBottomPlot.L().B(q2.g_2.a(30.0f), o2.h_2.ABSOLUTE_FROM_RIGHT, topPadding + rows * (textHeight + q2.g_2.a(2.0f)), z_2.ABSOLUTE_FROM_TOP,  o2.a_2.RIGHT_TOP);
        }
    }

    /**
     * Plots with nothing in them are left out of the composite. The cache is switched off either
     * way, so it is not kept after composing.
     */
    private void drawPlot(Canvas canvas, XYPlot plot) {
        if (!((a0_2) plot.f()).e().isEmpty()) {
            plot.e().u();
            // Taken before the cache is switched off below.
            Bitmap b2 = Bitmap.createBitmap(plot.getDrawingCache());
            canvas.drawBitmap(b2, 0.0f, 0.0f, null);
        }
        plot.setDrawingCacheEnabled(false);
    }

    /**
     * For each series row of the axis, loads its data by column type and, for built-in graph sets,
     * applies bounds from the system's statistics. It then adds the series with a formatter built
     * from its colour and size settings. A failing row is logged and skipped without stopping the
     * others.
     */
    private void populatePlot(XYPlot plot, int rangeIndex) {
        com.androidplot.xy.a_2 yVal = com.androidplot.xy.a_2.FIXED;
        com.androidplot.xy.j_2 bottom = com.androidplot.xy.j_2.BOTTOM;
        // Largest scaled value so far; shared by all series of this plot.
        double maxValue = 0.0;
        int maxSeries = 0;

        Axis axis = new Axis(dataSource, rangeIndex);
        Cursor c = axis.querySeries();
        // On an empty cursor isAfterLast is true right away, so the loop body never runs and the
        // plot stays empty.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            try {
                // Any exception for this row, including a missing _id column, is caught at the
                // bottom of the loop and logged, and the next row is still processed.
                Series series = context.getYearlyCache().getSeries(c.getLong(c.getColumnIndexOrThrow("_id")));

                if (isPlottable(series)) {
                    DBSystem stats = context.getStatsCache().getSystem(series.getSystemId());

                    DataLister1 gad;
                    // Ordinal 0 is intraday, 1 daily and 2 grouped by period, matching the data
                    // each case loads. Any other type leaves gad null, and the series is skipped.
                    switch (dataSource.getColumnType().ordinal()) {
                        case 0: {
                            j7.c_2 day = new j7.c_2(endDate).D(series.getPeriodOffset());
                            List iDays = context.getIntradays(new DailyEnergy(stats, day.n(), false), series);
                            gad = new IntradaySeries(series, iDays);

                            if (series.axis.column.graph.graphSet.isBuiltIn()) {
                                Bundle iStats;
                                // With prefGraphing_YAxisBest on (the default), the stats span the
                                // system's first to last day, so the same value is used whichever
                                // day is shown. With it off, only the displayed day counts.
                                if (Boolean.valueOf(context.prefs.getBoolean("prefGraphing_YAxisBest", true))) {
                                    iStats = context.getCachedBundle(stats, stats.getFirstDay(), stats.getLastDay());
                                } else {
                                    iStats = context.getCachedBundle(stats, day.S(), day.S());
                                }
                                if (iStats.containsKey(series.getType().getBaseName())) {
                                    double scaled = iStats.getDouble(series.getType().getBaseName()) * series.getMultiplier();
                                    // maxValue only grows, so plot.Y is called again only when
                                    // this series beats every earlier one of the plot. For
                                    // example, maxima of 2000 then 1500 leave the call for 2000 in
                                    // place.
                                    if (maxValue < scaled) {
                                        maxValue = scaled;
                                        plot.Y(0, yVal, scaled, yVal);
                                    }
                                }
                                // These types get bounds symmetric about zero, taken from the
                                // running maximum: a maxValue of 3000 gives -3000 to 3000.
                                if (series.getType().getBaseName().equals("INTRA_NET_POWER") ||
                                        series.getType().getBaseName().equals("INTRA_NET_ENERGY") ||
                                        series.getType().getBaseName().equals("INTRA_IMPORT_VALUE") ||
                                        series.getType().getBaseName().equals("INTRA_EXPORT_VALUE") ||
                                        series.getType().getBaseName().equals("INTRA_TOTAL_VALUE")
                                ) {
                                    plot.Y(-1.0 * maxValue, yVal, maxValue, yVal);
                                }
                            }
                            plot.d0(0);
                            plot.T(context.getString(R.string.time));
                            final com.androidplot.xy.k_2 topLeftBottom = plot.K().S(bottom);
                            topLeftBottom.d(new SimpleDateFormat(androidx.room.d_2.W(androidx.room.d_2.T(context.getIntPref("prefGlobal_TimeFormat", androidx.room.d_2.X(androidx.room.d_2.U()))))));
                            plot.V(1, 7.0);
                            break;
                        }
                        case 1: {
                            j7.c_2 dgStartDate = new j7.c_2(startDate).H(series.getPeriodOffset());
                            j7.c_2 dgEndDate = new j7.c_2(endDate);
                            if (dgEndDate.e()) {
                                dgEndDate = new j7.c_2();
                            }
                            dgEndDate = dgEndDate.H(series.getPeriodOffset());
                            List days = stats.getDailyEnergies(dgStartDate.n(), dgEndDate.n());
                            gad = new DailySeries(series, days);

                            if (series.axis.column.graph.graphSet.isBuiltIn()) {
                                Bundle dgStats;
                                if (Boolean.valueOf(context.prefs.getBoolean("prefGraphing_YAxisBest", true))) {
                                    dgStats = context.getCachedBundle(stats, stats.getFirstDay(), stats.getLastDay());
                                } else {
                                    dgStats = context.getCachedBundle(stats, dgStartDate.S(), dgEndDate.S());
                                }
                                if (dgStats.containsKey(series.getType().getBaseName())) {
                                    double scaled = dgStats.getDouble(series.getType().getBaseName()) * series.getMultiplier();
                                    if (maxValue < scaled) {
                                        maxValue = scaled;
                                        plot.Y(0, yVal, scaled, yVal);
                                    }
                                }
                                if (series.getType().getBaseName().equals("DAILY_NET_ENERGY_TOT") ||
                                        series.getType().getBaseName().equals("DAILY_IMPORT_VALUE") ||
                                        series.getType().getBaseName().equals("DAILY_EXP_VALUE")
                                ) {
                                    plot.Y(-1.0 * maxValue, yVal, maxValue, yVal);
                                }
                            }

                            plot.d0(0);
                            plot.T(context.getString(R.string.day));
                            final com.androidplot.xy.k_2 dgTopLeftBottom = plot.K().S(bottom);
                            dgTopLeftBottom.d(new SimpleDateFormat(androidx.room.d_2.M(androidx.room.d_2.J(context.getIntPref("prefGlobal_ShortDateFormat", androidx.room.d_2.N(androidx.room.d_2.K()))))));
                            plot.V(1, countDays(days));
                            break;
                        }
                        case 2: {
                            j7.c_2 dStartDate = new j7.c_2(startDate);
                            j7.c_2 dEndDate = new j7.c_2(endDate);
                            List data;
                            // Ordinals 1, 2 and 3 are weekly, monthly and yearly. Any other period
                            // gets an empty list and no axis title.
                            switch (period.ordinal()) {
                                case 1:
                                    dStartDate = dStartDate.G(series.getPeriodOffset());
                                    dEndDate = dEndDate.G(series.getPeriodOffset());
                                    data = stats.getWeeklyStats(dStartDate.n(), dEndDate.n());
                                    plot.T(context.getString(R.string.week_ending));
                                    break;
                                case 2:
                                    dStartDate = dStartDate.E(series.getPeriodOffset());
                                    dEndDate = dEndDate.E(series.getPeriodOffset());
                                    data = stats.getMonthlyStats(dStartDate.n(), dEndDate.n());
                                    plot.T(context.getString(R.string.month_ending));
                                    break;
                                case 3:
                                    dStartDate = dStartDate.H(series.getPeriodOffset());
                                    dEndDate = dEndDate.H(series.getPeriodOffset());
                                    data = stats.getAnnualStats(dStartDate.n(), dEndDate.n());
                                    plot.T(context.getString(R.string.year_ending));
                                    break;
                                default:
                                    data = new ArrayList<>();
                                    break;
                            }
                            gad = new PeriodSeries(this, series, data);

                            if (series.axis.column.graph.graphSet.isBuiltIn()) {
                                Bundle gStats;
                                if (Boolean.valueOf(context.prefs.getBoolean("prefGraphing_YAxisBest", true))) {
                                    gStats = stats.getPeriodStats(period, stats.getFirstDay(), stats.getLastDay());
                                } else {
                                    gStats = stats.getPeriodStats(period, dStartDate.S(), dEndDate.S());
                                }
                                if (gStats.containsKey(series.getType().getBaseName())) {
                                    // Unlike the other cases, this value is read as a float and
                                    // scaled by 1000 as well as by the multiplier: 2.5 with
                                    // multiplier 1 gives 2500.
                                    double scaled = gStats.getFloat(series.getType().getBaseName()) * series.getMultiplier() * 1000.0f;
                                    if (maxValue < scaled) {
                                        maxValue = scaled;
                                        plot.Y(0, yVal, scaled, yVal);
                                    }
                                }
                                if (series.getType().getBaseName().equals("DGROUP_NET_ENERGY_TOT") ||
                                        series.getType().getBaseName().equals("DGROUP_NET_VALUE")
                                ) {
                                    plot.Y(-1.0 * maxValue, yVal, maxValue, yVal);
                                }
                            }
                            plot.d0(0);
                            final com.androidplot.xy.k_2 pgTopLeftBottom = plot.K().S(bottom);
                            pgTopLeftBottom.d(new SimpleDateFormat(getDateFormat(period)));
                            plot.V(1, countPeriods(data, period));
                            break;
                        }
                        default:
                            gad = null;
                            break;
                    }

                    if (gad != null) {
                        // A width or size of 0 switches that part of the series off.
                        Integer lineColor = series.getLineColour();
                        if (series.getLineWidth().equals(0)) {
                            lineColor = null;
                        }
                        Integer vertexColor = series.getVertexColour();
                        if (series.getVertexSize().equals(0)) {
                            vertexColor = null;
                        }
                        Integer fillColour = series.getFillColour();
                        if (series.getFillWidth().equals(0)) {
                            fillColour = null;
                        }

                        com.androidplot.xy.d_2 formatter;
                        // Display type 2 is drawn as bars; every other plottable type uses the
                        // line formatter.
                        if (androidx.room.d_2.s(series.getDisplayType()) != 2) {
                            formatter = new com.androidplot.xy.d_2(lineColor, vertexColor, fillColour, null);
                            if (gad.size() > 2) {
                                formatter.r(new r2.f_2(10, 2));
                            }
                            if (fillColour != null) {
                                // An alpha of 50 out of 255 makes the fill about 20% opaque.
                                formatter.i().setAlpha(50);
                            }
                        } else {
                            int barFill = fillColour;
                            int barLine = lineColor;
                            formatter = new BarSeriesFormatter(barFill, barLine);
                            gad.applyBarSetting(series.getBarSetting());
                        }

                        if (!series.getLineWidth().equals(0)) {
                            Paint linePaint = formatter.j();
                            linePaint.setStrokeWidth(series.getLineWidth().intValue());
                            formatter.s(linePaint);
                        }
                        if (!series.getVertexSize().equals(0)) {
                            Paint vertexPaint = formatter.k();
                            // The vertex stroke is twice the configured size before conversion:
                            // size 3 passes 6 to q2.g_2.a.
                            vertexPaint.setStrokeWidth(q2.g_2.a(series.getVertexSize().intValue() * 2));
                            formatter.t(vertexPaint);
                        }
                        plot.c(gad, formatter);

                        // maxSeries is the most points in any one series of the plot. A value of 1
                        // triggers the full-period domain further down.
                        if (gad.size() > maxSeries) {
                            maxSeries = gad.size();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("BYOGraphBitmap", e.getMessage());
            }
            c.moveToNext();
        }
        c.close();

        SearchTask searcher = (SearchTask) plot.h(SearchTask.class);
        if (searcher != null) {
            // Axis style 1 stacks bars, 2 places them side by side, and anything else overlays
            // them.
            switch (androidx.room.d_2.s(axis.getBarRendererStyle())) {
                case (1):
                    searcher.setOrientation(ChartFragment.STACKED);
                    break;
                case (2):
                    searcher.setOrientation(ChartFragment.SIDE_BY_SIDE);
                    break;
                default:
                    searcher.setOrientation(ChartFragment.OVERLAID);
                    break;
            }
            searcher.setGroupWidth(2, 1.0f);
        }

        // Labels, formatters and the domain are only set for plots that received series. Empty
        // plots are also skipped by drawPlot.
        if (!((a0_2) plot.f()).e().isEmpty()) {
            plot.setVisibility(View.VISIBLE);
            plot.Z(axis.getRangeLabel());
            Format rangeFormat = new SiNumberFormat();
            // Built-in intraday columns use plain numbers, with three decimals only for the graph
            // named "Import/Export $$". Built-in non-intraday columns switch to kWh when
            // prefGraphing_WattsFormatter is off. All other columns keep SiNumberFormat.
            if (dataSource.graph.graphSet.isBuiltIn()) {
                if (dataSource.getColumnType().equals(ColumnType.INTRADAY)) {
                    if (dataSource.graph.getName().equals("Import/Export $$")) {
                        rangeFormat = new DecimalFormat("0.000");
                    } else {
                        rangeFormat = new DecimalFormat("0");
                    }
                } else {
                    Boolean siKiloFormat = context.prefs.getBoolean("prefGraphing_WattsFormatter", true);
                    if (!siKiloFormat) {
                        rangeFormat = new KiloWattFormatter();
                        plot.Z("kWh");
                    }
                }
            }

            plot.K().S(com.androidplot.xy.j_2.LEFT).d(rangeFormat);
            plot.K().S(com.androidplot.xy.j_2.RIGHT).d(rangeFormat);

            plot.P().B(q2.g_2.a(8.0f), o2.h_2.ABSOLUTE_FROM_LEFT, 0.0f, z_2.ABSOLUTE_FROM_CENTER, o2.a_2.CENTER);

            androidx.room.d_2.s(rangeIndex);
            plot.J().B(0.0f, o2.h_2.ABSOLUTE_FROM_CENTER, q2.g_2.a(8.0f), z_2.ABSOLUTE_FROM_BOTTOM, o2.a_2.CENTER);

            // Only intraday columns set their domain here. Range mode 1 takes it from the graph
            // set's time range for endDate and leaves the domain unchanged when that bundle has no
            // MIN.
            if (dataSource.getColumnType().ordinal() == 0) {
                if (androidx.room.d_2.s(dataSource.getRangeMode()) != 1) {
                    // For today the domain runs up to 30 minutes from now, otherwise over the whole day.
                    if (endDate.S().equals(new j7.s_2(System.currentTimeMillis(), l7.z_2.S()))) {
                        k7.d_2 sd = (new j7.c_2()).b0();
                        k7.d_2 ed = (new j7.c_2()).M(30);
                        plot.S(sd.d(), ed.d(), yVal);
                    } else {
                        k7.d_2 sd = (new j7.c_2(endDate)).b0();
                        k7.d_2 ed = (new j7.c_2(endDate)).K(1).b0().F(1);
                        plot.S(sd.d(), ed.d(), yVal);
                    }
                } else {
                    Bundle b = dataSource.graph.graphSet.getTimeRange(endDate);
                    if (b.containsKey("MIN")) {
                        k7.d_2 sd = new j7.c_2(b.getLong("MIN"));
                        k7.d_2 ed = new j7.c_2(b.getLong("MAX")).M(30);
                        plot.S(sd.d(), ed.d(), yVal);
                    }
                }
            }

            // A single period of grouped data is shown over its whole week, month or year.
            if (maxSeries == 1 && dataSource.getColumnType().ordinal() == 2) {
                switch (period.ordinal()) {
                    case 1: {
                        k7.d_2 sd = (new j7.c_2(endDate)).U(1).D(1).b0();
                        k7.d_2 ed = (new j7.c_2(endDate)).U(7).b0().F(1);
                        plot.S(sd.d(), ed.d(), yVal);
                        break;
                    }
                    case 2: {
                        k7.d_2 sd = (new j7.c_2(endDate)).T(1).b0();
                        k7.d_2 ed = (new j7.c_2(endDate)).T(31).K(1).b0().F(1);
                        plot.S(sd.d(), ed.d(), yVal);
                        break;
                    }
                    case 3: {
                        k7.d_2 sd = (new j7.c_2(endDate)).Y(1).T(1).b0();
                        k7.d_2 ed = (new j7.c_2(endDate)).Y(12).T(31).K(1).b0().F(1);
                        plot.S(sd.d(), ed.d(), yVal);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * For 1 to 12 entries, returns the span from the first to the last entry counting both ends;
     * an empty list or more than 12 entries gives 7. The list is expected to run from first day to
     * last.
     */
    private int countDays(List days) {
        if (days.size() == 0) {
            return 7;
        }

        if (days.size() <= 12) {
            DailyEnergy first = (DailyEnergy) days.get(0);
            DailyEnergy last = (DailyEnergy) days.get(days.size() - 1);
            // The +1 counts both the first and the last day, so a gap of 4 between them gives 5.
            return (int) (long) j7.k_2.p(first.getDay().S(), last.getDay().S()).q() + 1;
        }

        return 7;
    }

    /**
     * For 1 to 12 entries, walks a calendar from the first entry's start in steps of the period,
     * counting each step. Empty lists and lists of more than 12 entries give 7. Entries are taken
     * in list order, so they are expected to run oldest first.
     */
    private int countPeriods(List energyPeriods, SummaryPeriod period) {
        if (energyPeriods.size() == 0) {
            return 7;
        }

        if (energyPeriods.size() <= 12) {
            // Weekly example with two adjacent weeks starting on the 1st and 8th and ending on the
            // 7th and 14th. The first entry steps once to the 8th, then adds one step, reaching
            // the 15th. The second entry only adds its one step, so c is 3 and 2 is returned.
            int c = 0;
            EnergyPeriodStats first = (EnergyPeriodStats) energyPeriods.get(0);
            Calendar cal = Calendar.getInstance();
            cal.setTime(first.startDate);
            for (EnergyPeriodStats eps : (List<EnergyPeriodStats>) energyPeriods) {
                while (eps.endDate.after(cal.getTime())) {
                    c++;
                    // 1: weekly, 2: monthly, 3: yearly
                    switch (period.ordinal()) {
                        case 1:
                            cal.add(Calendar.DAY_OF_MONTH, 7);
                            break;
                        case 2:
                            cal.add(Calendar.MONTH, 1);
                            break;
                        case 3:
                            cal.add(Calendar.YEAR, 1);
                            break;
                    }
                }
                c++;
                switch (period.ordinal()) {
                    case 1:
                        cal.add(Calendar.DAY_OF_MONTH, 7);
                        break;
                    case 2:
                        cal.add(Calendar.MONTH, 1);
                        break;
                    case 3:
                        cal.add(Calendar.YEAR, 1);
                        break;
                }
            }

            // one before count as we added one too many at the end.
            return c - 1;
        }

        return 7;
    }

    /**
     * Weekly ticks use the user's short date format. Monthly ticks show the abbreviated month
     * name, yearly ticks the four-digit year, and anything else the day of month.
     */
    private String getDateFormat(SummaryPeriod period) {
        String format;
        switch (period.ordinal()) {
            case 1:
                format = androidx.room.d_2.M(androidx.room.d_2.J(context.getIntPref("prefGlobal_ShortDateFormat", androidx.room.d_2.N(androidx.room.d_2.K()))));
                break;
            case 2:
                format = "MMM";
                break;
            case 3:
                format = "yyyy";
                break;
            default:
                format = "dd";
        }
        return format;
    }

    /**
     * Series of type NONE, or for which androidx.room.d_2.r(1, displayType) holds, are never
     * drawn. For built-in graph sets some types are gated by preferences that all default to true;
     * other graph sets draw every remaining series.
     */
    private boolean isPlottable(Series series) {
        if (SeriesType.NONE.equals(series.getType())) {
            return false;
        }
        if (androidx.room.d_2.r(1, series.getDisplayType())) {
            return false;
        }
        // Built-in graphs follow the global plotting preferences.
        if (series.axis.column.graph.graphSet.isBuiltIn()) {
            int ordinal = series.getType().ordinal();
            // Ordinals 1 and 4, and 16 and 17, are gated only when the period offset is 1; at any
            // other offset they are always drawn.
            if (ordinal != 1 && ordinal != 4) {
                if (ordinal == 7) {
                    return context.prefs.getBoolean("prefIntraday_PlotTemperature", true);
                }
                if (ordinal == 16 || ordinal == 17) {
                    if (series.getPeriodOffset().equals(1)) {
                        return context.prefs.getBoolean("prefIntraday_PlotLastYearsAverage", true);
                    }
                    return true;
                }
                switch (ordinal) {
                    case 33:
                        return context.prefs.getBoolean("prefIntraday_PlotInsolationPower", true);
                    case 34:
                        return context.prefs.getBoolean("prefIntraday_PlotInsolationEnergy", true);
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        return context.prefs.getBoolean("prefGraphing_PlotEstimate", true);
                    case 39:
                    case 40:
                        return context.prefs.getBoolean("prefDayGroup_PlotInsolationEnergy", true);
                    default:
                        break;
                }
            } else if (series.getPeriodOffset().equals(1)) {
                return context.prefs.getBoolean("prefIntraday_PlotYesterdayEnergy", true);
            }
        }
        return true;
    }

    /**
     * Composes the four plots into one bitmap the size of the top-left plot's drawing cache. The
     * canvas is filled with the top-left pane colour, the top-left plot is drawn as the base, and
     * then left-bottom, right-top and right-bottom are painted over it in that order. Returns null
     * when a NullPointerException occurs, for example when getDrawingCache returns null.
     */
    public Bitmap getBitmap() {
        leftTopPlot.e().u();
        Bitmap bitmap = null;
        try {
            leftTopPlot.buildDrawingCache();
            Bitmap base = Bitmap.createBitmap(leftTopPlot.getDrawingCache());
            leftTopPlot.setDrawingCacheEnabled(false);
            Bitmap combined = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
            Canvas canvas = new Canvas(combined);
            // The fill goes first so transparent areas of the base plot show its pane colour
            // instead of the new bitmap's transparent pixels.
            canvas.drawColor(leftTopPlot.K().p().getColor());
            canvas.drawBitmap(base, 0.0f, 0.0f, null);
            drawPlot(canvas, leftBottomPlot);
            drawPlot(canvas, rightTopPlot);
            drawPlot(canvas, rightBottomPlot);
            bitmap = combined;
        } catch (NullPointerException e) {
            Log.e("getBitmap()", e.getMessage());
        }
        return bitmap;
    }
}
