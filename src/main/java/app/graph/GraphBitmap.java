/*
 * Draws one column's chart as a single Bitmap by layering four off-screen XYPlot views, one per
 * axis index 1 to 4, on one canvas. The constructor measures, lays out and styles every plot at
 * the same size. Only the top-left plot gets an opaque background, grid lines, domain labels and
 * titles; the other three are transparent and add only edge labels and their series. It then calls
 * populatePlot for each plot, which reads that axis's series from a cursor, builds intraday, daily
 * or period data by column type, and sets range and domain bounds. getBitmap is called after
 * construction: it copies the top-left plot's drawing cache and overlays the other plots that have
 * series.
 */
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

import com.androidplot.Plot;
import com.androidplot.ui.Anchor;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.HorizontalPositioning;
import com.androidplot.ui.Size;
import com.androidplot.ui.SizeMode;
import com.androidplot.ui.TableOrder;
import com.androidplot.ui.VerticalPositioning;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.CatmullRomInterpolator;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYLegendItem;
import com.androidplot.xy.XYLegendWidget;
import com.androidplot.xy.XYPlot;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * Every field is set once in the constructor, and the four configured plots are read later by
 * getBitmap.
 */
public class GraphBitmap {
    private final ApplicationContext context;
    /**
     * Pixel value of 26 dp, used as left, right and bottom padding of every graph pane so the edge
     * labels have room.
     */
    private final float sidePadding;
    /**
     * Pixel value of 10 dp, used as the top padding of every pane and as the base offset for the
     * legend positions.
     */
    private final float topPadding;
    /**
     * The column's type ordinal selects the data branch in populatePlot, and its row scheme
     * decides whether built-in range scaling and number formats apply.
     */
    private final Column dataSource;
    private final Integer height;
    private final Integer width;
    /**
     * Both dates bound the daily and period queries, each moved back by a series's period shift;
     * intraday mode uses only endDate to pick the day.
     */
    private final DateTime startDate;
    private final DateTime endDate;
    /**
     * Ordinals 1, 2 and 3 select weekly, monthly and yearly groups; any other ordinal gives
     * grouped columns an empty data list and the "dd" label format.
     */
    final SummaryPeriod period;
    /**
     * Read only in the constructor, where it picks 4 rather than 11 range subdivisions.
     */
    private final boolean compact;
    /**
     * Base layer: getBitmap sizes the result from this plot's cache and fills the canvas with its
     * pane colour before drawing the other plots over it.
     */
    private XYPlot leftTopPlot;
    private XYPlot leftBottomPlot;
    private XYPlot rightTopPlot;
    private XYPlot rightBottomPlot;

    /**
     * All series queries run here through populatePlot, so construction reads the repositories and
     * the stats cache. The same width and height go to measure and layout of every plot, which
     * fixes the size of the final bitmap.
     */
    public GraphBitmap(Long columnId, Integer width, Integer height, DateTime startDate,
                       DateTime endDate, SummaryPeriod period, boolean compact) {
        this.context = ApplicationContext.getInstance();
        // Must run before any dpToPix call, including the two padding values set just below.
        PixelUtils.init(context);
        sidePadding = PixelUtils.dpToPix(26.0f);
        topPadding = PixelUtils.dpToPix(10.0f);

        // Loaded once here and shared by all four populatePlot calls.
        this.dataSource = context.getColumnRepository().getOrCreate(columnId);
        this.height = height;
        this.width = width;
        this.startDate = startDate;
        this.endDate = endDate;
        this.period = period;
        this.compact = compact;

        // initialize our XYPlot reference:
        leftTopPlot = new XYPlot(context, "xyPlotl1", Plot.RenderMode.USE_MAIN_THREAD);
        leftBottomPlot = new XYPlot(context, "xyPlotl2", Plot.RenderMode.USE_MAIN_THREAD);
        rightTopPlot = new XYPlot(context, "xyPlotr1", Plot.RenderMode.USE_MAIN_THREAD);
        rightBottomPlot = new XYPlot(context, "xyPlotr2", Plot.RenderMode.USE_MAIN_THREAD);

        // Every plot is measured and laid out over the same rectangle from 0,0, so the four share
        // one pixel space and getBitmap can stack them at the origin.
        leftTopPlot.measure(width, height);
        leftBottomPlot.measure(width, height);
        rightTopPlot.measure(width, height);
        rightBottomPlot.measure(width, height);
        leftTopPlot.layout(0, 0, width, height);
        leftBottomPlot.layout(0, 0, width, height);
        rightTopPlot.layout(0, 0, width, height);
        rightBottomPlot.layout(0, 0, width, height);

        // The caches are needed so getDrawingCache returns an image later; drawPlot and getBitmap
        // turn them off once each plot has been copied.
        leftTopPlot.setDrawingCacheEnabled(true);
        leftBottomPlot.setDrawingCacheEnabled(true);
        rightTopPlot.setDrawingCacheEnabled(true);
        rightBottomPlot.setDrawingCacheEnabled(true);

        // With no border, border paint or plot background, an upper layer does not hide the plots
        // drawn beneath it.
        leftTopPlot.setBorderStyle(Plot.BorderStyle.NONE, Float.valueOf(0f), Float.valueOf(0f));
        leftBottomPlot.setBorderStyle(Plot.BorderStyle.NONE, Float.valueOf(0f), Float.valueOf(0f));
        rightTopPlot.setBorderStyle(Plot.BorderStyle.NONE, Float.valueOf(0f), Float.valueOf(0f));
        rightBottomPlot.setBorderStyle(Plot.BorderStyle.NONE, Float.valueOf(0f), Float.valueOf(0f));

        leftTopPlot.setBorderPaint(null);
        leftBottomPlot.setBorderPaint(null);
        rightTopPlot.setBorderPaint(null);
        rightBottomPlot.setBorderPaint(null);

        leftTopPlot.setBackgroundPaint(null);
        leftBottomPlot.setBackgroundPaint(null);
        rightTopPlot.setBackgroundPaint(null);
        rightBottomPlot.setBackgroundPaint(null);

        // Zero plot margins and padding leave the pane padding set further down as the only inset,
        // so the data area is in the same place in all four layers.
        leftTopPlot.setPlotMargins(0.0f, 0.0f, 0.0f, 0.0f);
        leftBottomPlot.setPlotMargins(0.0f, 0.0f, 0.0f, 0.0f);
        rightTopPlot.setPlotMargins(0.0f, 0.0f, 0.0f, 0.0f);
        rightBottomPlot.setPlotMargins(0.0f, 0.0f, 0.0f, 0.0f);

        leftTopPlot.setPlotPadding(0.0f, 0.0f, 0.0f, 0.0f);
        leftBottomPlot.setPlotPadding(0.0f, 0.0f, 0.0f, 0.0f);
        rightTopPlot.setPlotPadding(0.0f, 0.0f, 0.0f, 0.0f);
        rightBottomPlot.setPlotPadding(0.0f, 0.0f, 0.0f, 0.0f);

        leftTopPlot.getTitle().setVisible(false);
        leftBottomPlot.getTitle().setVisible(false);
        rightTopPlot.getTitle().setVisible(false);
        rightBottomPlot.getTitle().setVisible(false);

        // Only the base plot shows a domain title; the others would draw a second copy in the same
        // spot.
        leftTopPlot.getDomainTitle().setVisible(true);
        leftBottomPlot.getDomainTitle().setVisible(false);
        rightTopPlot.getDomainTitle().setVisible(false);
        rightBottomPlot.getDomainTitle().setVisible(false);

        // The top-left plot keeps its range title, which populatePlot later positions and labels.
        leftBottomPlot.getRangeTitle().setVisible(false);
        rightTopPlot.getRangeTitle().setVisible(false);
        rightBottomPlot.getRangeTitle().setVisible(false);

        // SUBDIVIDE with 4 or 11 sets how many range steps each plot's axis is split into; the
        // same value goes to all four plots.
        double step;
        if (compact) {
            step = 4;
        } else {
            step = 11;
        }
        leftTopPlot.setRangeStep(StepMode.SUBDIVIDE, step);
        leftBottomPlot.setRangeStep(StepMode.SUBDIVIDE, step);
        rightTopPlot.setRangeStep(StepMode.SUBDIVIDE, step);
        rightBottomPlot.setRangeStep(StepMode.SUBDIVIDE, step);

        leftTopPlot.setLinesPerRangeLabel(1);
        leftBottomPlot.setLinesPerRangeLabel(1);
        rightTopPlot.setLinesPerRangeLabel(1);
        rightBottomPlot.setLinesPerRangeLabel(1);

        // Both titles of the base plot use 8 dp text.
        leftTopPlot.getDomainTitle().getLabelPaint().setTextSize(PixelUtils.dpToPix(8.0f));
        leftTopPlot.getRangeTitle().getLabelPaint().setTextSize(PixelUtils.dpToPix(8.0f));

        XYGraphWidget topLeftPane = leftTopPlot.getGraph();
        XYGraphWidget bottomLeftPane = leftBottomPlot.getGraph();
        XYGraphWidget topRightPane = rightTopPlot.getGraph();
        XYGraphWidget bottomRightPane = rightBottomPlot.getGraph();

        // Zero size with FILL mode makes each graph pane take the whole plot.
        Size paneSize = new Size(0.0f, SizeMode.FILL, 0.0f, SizeMode.FILL);
        topLeftPane.setSize(paneSize);
        bottomLeftPane.setSize(paneSize);
        topRightPane.setSize(paneSize);
        bottomRightPane.setSize(paneSize);

        topLeftPane.setMargins(0.0f, 0.0f, 0.0f, 0.0f);
        bottomLeftPane.setMargins(0.0f, 0.0f, 0.0f, 0.0f);
        topRightPane.setMargins(0.0f, 0.0f, 0.0f, 0.0f);
        bottomRightPane.setMargins(0.0f, 0.0f, 0.0f, 0.0f);

        // The same padding on every pane keeps the data areas the same size and position in all
        // layers.
        topLeftPane.setPadding(sidePadding, topPadding, sidePadding, sidePadding);
        bottomLeftPane.setPadding(sidePadding, topPadding, sidePadding, sidePadding);
        topRightPane.setPadding(sidePadding, topPadding, sidePadding, sidePadding);
        bottomRightPane.setPadding(sidePadding, topPadding, sidePadding, sidePadding);

        // Only the base pane is opaque; the three others get colour 0, which is fully transparent,
        // so the base shows through.
        topLeftPane.getBackgroundPaint().setColor(leftTopPlot.getResources().getColor(R.color.background_material_dark));
        bottomLeftPane.getBackgroundPaint().setColor(0);
        topRightPane.getBackgroundPaint().setColor(0);
        bottomRightPane.getBackgroundPaint().setColor(0);

        // The overlay panes lose their grid background and grid lines, so only the base pane's
        // grid is drawn.
        bottomLeftPane.setGridBackgroundPaint(null);
        topRightPane.setGridBackgroundPaint(null);
        bottomRightPane.setGridBackgroundPaint(null);

        bottomLeftPane.setDomainGridLinePaint(null);
        topRightPane.setDomainGridLinePaint(null);
        bottomRightPane.setDomainGridLinePaint(null);

        bottomLeftPane.setRangeGridLinePaint(null);
        topRightPane.setRangeGridLinePaint(null);
        bottomRightPane.setRangeGridLinePaint(null);

        // The two bottom panes also lose the range origin line; the top-right pane keeps its own.
        bottomLeftPane.setRangeOriginLinePaint(null);
        bottomRightPane.setRangeOriginLinePaint(null);

        // The base pane labels the bottom and left edges, the bottom-left pane only the left, and
        // both right panes only the right edge.
        topLeftPane.setLineLabelEdges(XYGraphWidget.Edge.BOTTOM, XYGraphWidget.Edge.LEFT);
        bottomLeftPane.setLineLabelEdges(XYGraphWidget.Edge.LEFT);
        topRightPane.setLineLabelEdges(XYGraphWidget.Edge.RIGHT);
        bottomRightPane.setLineLabelEdges(XYGraphWidget.Edge.RIGHT);

        float textSize = PixelUtils.dpToPix(8.0f);
        topLeftPane.getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getPaint().setTextSize(textSize);
        // The bottom label inset is set to minus one label text height, together with a 2 dp line
        // extension at the bottom.
        topLeftPane.getLineLabelInsets().setBottom(-1.0f * textSize);
        topLeftPane.setLineExtensionBottom(PixelUtils.dpToPix(2.0f));

        // Left labels are right-aligned so their text ends at the axis, with a -2 dp inset and a 2
        // dp line extension.
        topLeftPane.getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint().setTextSize(textSize);
        topLeftPane.getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint().setTextAlign(Paint.Align.RIGHT);
        topLeftPane.getLineLabelInsets().setLeft(PixelUtils.dpToPix(-2.0f));
        topLeftPane.setLineExtensionLeft(PixelUtils.dpToPix(2.0f));

        // The right edge mirrors the left: left-aligned text, a -2 dp inset and a 2 dp extension.
        topRightPane.getLineLabelStyle(XYGraphWidget.Edge.RIGHT).getPaint().setTextSize(textSize);
        topRightPane.getLineLabelStyle(XYGraphWidget.Edge.RIGHT).getPaint().setTextAlign(Paint.Align.LEFT);
        topRightPane.getLineLabelInsets().setRight(PixelUtils.dpToPix(-2.0f));
        topRightPane.setLineExtensionRight(PixelUtils.dpToPix(2.0f));

        // The bottom-right pane's right-edge labels get a text size of 0, while the top-right
        // pane's use 8 dp.
        bottomRightPane.getLineLabelStyle(XYGraphWidget.Edge.RIGHT).getPaint().setTextSize(0.0f);

        // Every pane is centred in its plot with no offset, matching the shared layout.
        topLeftPane.position(0.0f, HorizontalPositioning.ABSOLUTE_FROM_CENTER, 0.0f, VerticalPositioning.ABSOLUTE_FROM_CENTER, Anchor.CENTER);
        bottomLeftPane.position(0.0f, HorizontalPositioning.ABSOLUTE_FROM_CENTER, 0.0f, VerticalPositioning.ABSOLUTE_FROM_CENTER, Anchor.CENTER);
        topRightPane.position(0.0f, HorizontalPositioning.ABSOLUTE_FROM_CENTER, 0.0f, VerticalPositioning.ABSOLUTE_FROM_CENTER, Anchor.CENTER);
        bottomRightPane.position(0.0f, HorizontalPositioning.ABSOLUTE_FROM_CENTER, 0.0f, VerticalPositioning.ABSOLUTE_FROM_CENTER, Anchor.CENTER);

        XYLegendWidget topLeftGraph = leftTopPlot.getLegend();
        XYLegendWidget bottomLeftGraph = leftBottomPlot.getLegend();
        XYLegendWidget topRightGraph = rightTopPlot.getLegend();
        XYLegendWidget bottomRightGraph = rightBottomPlot.getLegend();

        // Each legend is one column of up to six rows filled column-major, with 10 dp icons and 9
        // dp text; top legends are bold and bottom ones italic.
        topLeftGraph.setSize(new Size(250.0f, SizeMode.ABSOLUTE, 400.0f, SizeMode.ABSOLUTE));
        topLeftGraph.setPadding(1.0f, 1.0f, 1.0f, 1.0f);
        topLeftGraph.setTableModel(new DynamicTableModel(1, 6, TableOrder.COLUMN_MAJOR));
        topLeftGraph.setIconSize(new Size(PixelUtils.dpToPix(10.0f), SizeMode.ABSOLUTE, PixelUtils.dpToPix(10.0f), SizeMode.ABSOLUTE));
        topLeftGraph.setDrawIconBackgroundEnabled(false);
        topLeftGraph.getTextPaint().setTextSize(PixelUtils.dpToPix(9.0f));
        topLeftGraph.getTextPaint().setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        // Left legends sit 30 dp from the left edge, and the top one starts 5 px below the top
        // padding.
        topLeftGraph.position(PixelUtils.dpToPix(30.0f), HorizontalPositioning.ABSOLUTE_FROM_LEFT, topPadding + 5, VerticalPositioning.ABSOLUTE_FROM_TOP,  Anchor.LEFT_TOP);

        bottomLeftGraph.setSize(new Size(250.0f, SizeMode.ABSOLUTE, 300.0f, SizeMode.ABSOLUTE));
        bottomLeftGraph.setPadding(1.0f, 1.0f, 1.0f, 1.0f);
        bottomLeftGraph.setTableModel(new DynamicTableModel(1, 6, TableOrder.COLUMN_MAJOR));
        bottomLeftGraph.setDrawIconBackgroundEnabled(false);
        bottomLeftGraph.setIconSize(new Size(PixelUtils.dpToPix(10.0f), SizeMode.ABSOLUTE, PixelUtils.dpToPix(10.0f), SizeMode.ABSOLUTE));
        bottomLeftGraph.getTextPaint().setTextSize(PixelUtils.dpToPix(9.0f));
        bottomLeftGraph.getTextPaint().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        // Starting place for the bottom-left legend; it is moved again after populating if its
        // plot gets series.
        bottomLeftGraph.position(PixelUtils.dpToPix(30.0f), HorizontalPositioning.ABSOLUTE_FROM_LEFT, 75 + topPadding, VerticalPositioning.ABSOLUTE_FROM_TOP,  Anchor.LEFT_TOP);

        topRightGraph.setSize(new Size(250.0f, SizeMode.ABSOLUTE, 300.0f, SizeMode.ABSOLUTE));
        topRightGraph.setPadding(1.0f, 1.0f, 1.0f, 1.0f);
        topRightGraph.setTableModel(new DynamicTableModel(1, 6, TableOrder.COLUMN_MAJOR));
        topRightGraph.setIconSize(new Size(PixelUtils.dpToPix(10.0f), SizeMode.ABSOLUTE, PixelUtils.dpToPix(10.0f), SizeMode.ABSOLUTE));
        topRightGraph.getTextPaint().setTextSize(PixelUtils.dpToPix(9.0f));
        topRightGraph.setDrawIconBackgroundEnabled(false);
        // Right legends use right-aligned text and a width of 260, anchored at their top right 30
        // dp in from the right edge.
        topRightGraph.getTextPaint().setTextAlign(Paint.Align.RIGHT);
        topRightGraph.getTextPaint().setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        topRightGraph.setWidth(260);
        topRightGraph.position(PixelUtils.dpToPix(30.0f), HorizontalPositioning.ABSOLUTE_FROM_RIGHT, topPadding + 5, VerticalPositioning.ABSOLUTE_FROM_TOP,  Anchor.RIGHT_TOP);

        bottomRightGraph.setSize(new Size(250.0f, SizeMode.ABSOLUTE, 300.0f, SizeMode.ABSOLUTE));
        bottomRightGraph.setPadding(1.0f, 1.0f, 1.0f, 1.0f);
        bottomRightGraph.setTableModel(new DynamicTableModel(1, 6, TableOrder.COLUMN_MAJOR));
        bottomRightGraph.setIconSize(new Size(PixelUtils.dpToPix(10.0f), SizeMode.ABSOLUTE, PixelUtils.dpToPix(10.0f), SizeMode.ABSOLUTE));
        bottomRightGraph.setDrawIconBackgroundEnabled(false);
        bottomRightGraph.getTextPaint().setTextSize(PixelUtils.dpToPix(9.0f));
        bottomRightGraph.getTextPaint().setTextAlign(Paint.Align.RIGHT);
        bottomRightGraph.getTextPaint().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        bottomRightGraph.setWidth(260);
        bottomRightGraph.position(PixelUtils.dpToPix(30.0f), HorizontalPositioning.ABSOLUTE_FROM_RIGHT, 75 + topPadding, VerticalPositioning.ABSOLUTE_FROM_TOP,  Anchor.RIGHT_TOP);

        // A single instance is shared by all four legends. Every pair compares equal, so the
        // legends keep the order the series were added in (the library's own sorts by title).
        Comparator<XYLegendItem> ed = new Comparator<XYLegendItem>() {
            @Override
            public int compare(XYLegendItem item1, XYLegendItem item2) {
                return 0;
            }
        };
        // The same comparator goes to all four legends.
        topLeftGraph.setLegendItemComparator(ed);
        bottomLeftGraph.setLegendItemComparator(ed);
        topRightGraph.setLegendItemComparator(ed);
        bottomRightGraph.setLegendItemComparator(ed);

        // Each plot gets its axis index 1 to 4; the legend moves below need the series counts
        // these calls produce, so they must come after.
        populatePlot(leftTopPlot, 1);
        populatePlot(leftBottomPlot, 2);
        populatePlot(rightTopPlot, 3);
        populatePlot(rightBottomPlot, 4);

        // Place the legend of a bottom plot below the entries of the matching top plot's legend.
        if (!leftBottomPlot.getRegistry().getSeriesList().isEmpty()) {
            // Rows are the top plot's series count plus one. For example, with 3 series, a row
            // text height of 20 px and 2 dp converting to 4 px, the legend goes to topPadding + 4
            // * 24 = topPadding + 96.
            int lines = leftTopPlot.getRegistry().getSeriesList().size() + 1;
            Rect bounds = new Rect();
            // The height of "0000" in the legend text paint is used as the row height.
            leftBottomPlot.getLegend().getTextPaint().getTextBounds("0000", 0, 4, bounds);
            int textHeight = bounds.height();
            leftBottomPlot.getLegend().position(PixelUtils.dpToPix(30.0f), HorizontalPositioning.ABSOLUTE_FROM_LEFT, topPadding + lines * (textHeight + PixelUtils.dpToPix(2.0f)), VerticalPositioning.ABSOLUTE_FROM_TOP,  Anchor.LEFT_TOP);
        }
        // Same step for the right side, with the legend anchored at its top right.
        if (!rightBottomPlot.getRegistry().getSeriesList().isEmpty()) {
            int rows = rightTopPlot.getRegistry().getSeriesList().size() + 1;
            Rect bounds = new Rect();
            rightBottomPlot.getLegend().getTextPaint().getTextBounds("0000", 0, 4, bounds);
            int textHeight = bounds.height();
            rightBottomPlot.getLegend().position(PixelUtils.dpToPix(30.0f), HorizontalPositioning.ABSOLUTE_FROM_RIGHT, topPadding + rows * (textHeight + PixelUtils.dpToPix(2.0f)), VerticalPositioning.ABSOLUTE_FROM_TOP,  Anchor.RIGHT_TOP);
        }
    }

    /**
     * Refreshes the layout before reading the cache so the copy matches the added series and
     * legend, then draws a copy at 0,0. A plot with no series is not drawn, and in every case its
     * drawing cache is turned off afterwards.
     */
    private void drawPlot(Canvas canvas, XYPlot plot) {
        if (!plot.getRegistry().getSeriesList().isEmpty()) {
            plot.getLayoutManager().refreshLayout();
            Bitmap b2 = Bitmap.createBitmap(plot.getDrawingCache());
            canvas.drawBitmap(b2, 0.0f, 0.0f, null);
        }
        plot.setDrawingCacheEnabled(false);
    }

    /**
     * Adds each plottable series of one axis to plot. Built-in schemes also get a range from
     * stored statistics, running from zero to the largest scaled value, or symmetric around zero
     * for net and value measures. A failure on one series is logged and skips only that row. After
     * the loop it sets the bar style, label formats and, for intraday or single-period grouped
     * data, fixed domain bounds.
     */
    private void populatePlot(XYPlot plot, int rangeIndex) {
        // One FIXED mode is used for every range and domain boundary this method sets.
        BoundaryMode yVal = BoundaryMode.FIXED;
        XYGraphWidget.Edge bottom = XYGraphWidget.Edge.BOTTOM;
        // Largest scaled value so far; shared by all series of this plot.
        double maxValue = 0.0;
        // The largest point count among added series; a value of 1 later makes grouped data span
        // its whole period.
        int maxSeries = 0;

        // The axis built from the column and index supplies both the series cursor and the bar
        // style used after the loop.
        Axis axis = new Axis(dataSource, rangeIndex);
        Cursor c = axis.querySeries();
        // On an empty cursor isAfterLast is already true, so no series are added and getBitmap
        // skips this plot unless it is the base.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            try {
                // getColumnIndexOrThrow throws if "_id" is missing; the catch below logs it and
                // moves to the next row.
                Series series = context.getSeriesRepository().getOrCreate(c.getLong(c.getColumnIndexOrThrow("_id")));

                if (isPlottable(series)) {
                    // Statistics are looked up by the series's system row id and feed every branch
                    // below.
                    DBSystem stats = context.getStatsCache().getOrCreateById(series.getSystemRowId());

                    DataLister1 gad;
                    // Ordinal 0 loads one day of intraday points, 1 loads daily values and 2 loads
                    // weekly, monthly or yearly groups; any other ordinal leaves gad null, so the
                    // series is skipped.
                    switch (dataSource.getColumnType().ordinal()) {
                        case 0: {
                            // The period shift counts days back from endDate, so a shift of 1
                            // shows the day before.
                            DateTime day = new DateTime(endDate).minusDays(series.getPeriodShift());
                            List iDays = new DailyEnergy(stats, day.toDate(), false).loadIntradays(series);
                            gad = new IntradaySeries(series, iDays);

                            if (series.axis.column.row.scheme.isBuiltIn()) {
                                Bundle iStats;
                                // With the preference on, which is the default, the bundle covers
                                // the system's whole min-to-max date range; with it off, only the
                                // day shown.
                                if (Boolean.valueOf(context.prefs.getBoolean("prefGraphing_YAxisBest", true))) {
                                    iStats = context.getCachedBundle(stats, stats.getMinDate(), stats.getMaxDate());
                                } else {
                                    iStats = context.getCachedBundle(stats, day.toLocalDate(), day.toLocalDate());
                                }
                                if (iStats.containsKey(series.getMeasure().getBaseName())) {
                                    // Worked example: a stored maximum of 4.0 with factor 1000
                                    // gives 4000, so the range becomes 0 to 4000 if no earlier
                                    // series went higher.
                                    double scaled = iStats.getDouble(series.getMeasure().getBaseName()) * series.getFactor();
                                    // maxValue only grows, so plot.setRangeBoundaries is called again only when
                                    // this series beats every earlier one of the plot. For
                                    // example, maxima of 2000 then 1500 leave the call for 2000 in
                                    // place.
                                    if (maxValue < scaled) {
                                        maxValue = scaled;
                                        plot.setRangeBoundaries(0, yVal, scaled, yVal);
                                    }
                                }
                                // These measures can be negative, so the range becomes minus to
                                // plus the running maximum. A maximum of 3000 gives -3000 to 3000,
                                // and it also replaces any range set by an earlier series.
                                if (series.getMeasure().getBaseName().equals("INTRA_NET_POWER") ||
                                        series.getMeasure().getBaseName().equals("INTRA_NET_ENERGY") ||
                                        series.getMeasure().getBaseName().equals("INTRA_IMPORT_VALUE") ||
                                        series.getMeasure().getBaseName().equals("INTRA_EXPORT_VALUE") ||
                                        series.getMeasure().getBaseName().equals("INTRA_TOTAL_VALUE")
                                ) {
                                    plot.setRangeBoundaries(-1.0 * maxValue, yVal, maxValue, yVal);
                                }
                            }
                            plot.setUserRangeOrigin(0);
                            plot.setDomainLabel(context.getString(R.string.time));
                            final XYGraphWidget.LineLabelStyle topLeftBottom = plot.getGraph().getLineLabelStyle(bottom);
                            topLeftBottom.setFormat(new SimpleDateFormat(androidx.room.d_2.W(androidx.room.d_2.T(context.getIntPref("prefGlobal_TimeFormat", androidx.room.d_2.X(androidx.room.d_2.U()))))));
                            // The day is split into 7 domain steps whatever its data.
                            plot.setDomainStep(StepMode.SUBDIVIDE, 7.0);
                            break;
                        }
                        case 1: {
                            // The shift here counts years, so a shift of 1 compares the same dates
                            // a year earlier.
                            DateTime dgStartDate = new DateTime(startDate).minusYears(series.getPeriodShift());
                            DateTime dgEndDate = new DateTime(endDate);
                            // A future end date is clamped to now before the shift, so the query
                            // stops at the present moment moved back by the shift.
                            if (dgEndDate.isAfterNow()) {
                                dgEndDate = new DateTime();
                            }
                            dgEndDate = dgEndDate.minusYears(series.getPeriodShift());
                            List days = stats.getDays(dgStartDate.toDate(), dgEndDate.toDate());
                            gad = new DailySeries(series, days);

                            if (series.axis.column.row.scheme.isBuiltIn()) {
                                Bundle dgStats;
                                if (Boolean.valueOf(context.prefs.getBoolean("prefGraphing_YAxisBest", true))) {
                                    dgStats = context.getCachedBundle(stats, stats.getMinDate(), stats.getMaxDate());
                                } else {
                                    dgStats = context.getCachedBundle(stats, dgStartDate.toLocalDate(), dgEndDate.toLocalDate());
                                }
                                // Same range rule as the intraday branch, using this series's
                                // shifted date window when the preference is off.
                                if (dgStats.containsKey(series.getMeasure().getBaseName())) {
                                    double scaled = dgStats.getDouble(series.getMeasure().getBaseName()) * series.getFactor();
                                    if (maxValue < scaled) {
                                        maxValue = scaled;
                                        plot.setRangeBoundaries(0, yVal, scaled, yVal);
                                    }
                                }
                                // Net energy and money measures can go below zero, so their range
                                // is made symmetric.
                                if (series.getMeasure().getBaseName().equals("DAILY_NET_ENERGY_TOT") ||
                                        series.getMeasure().getBaseName().equals("DAILY_IMPORT_VALUE") ||
                                        series.getMeasure().getBaseName().equals("DAILY_EXP_VALUE")
                                ) {
                                    plot.setRangeBoundaries(-1.0 * maxValue, yVal, maxValue, yVal);
                                }
                            }

                            plot.setUserRangeOrigin(0);
                            plot.setDomainLabel(context.getString(R.string.day));
                            final XYGraphWidget.LineLabelStyle dgTopLeftBottom = plot.getGraph().getLineLabelStyle(bottom);
                            dgTopLeftBottom.setFormat(new SimpleDateFormat(androidx.room.d_2.M(androidx.room.d_2.J(context.getIntPref("prefGlobal_ShortDateFormat", androidx.room.d_2.N(androidx.room.d_2.K()))))));
                            // countDays turns the loaded days into the number of domain steps.
                            plot.setDomainStep(StepMode.SUBDIVIDE, countDays(days));
                            break;
                        }
                        case 2: {
                            DateTime dStartDate = new DateTime(startDate);
                            DateTime dEndDate = new DateTime(endDate);
                            List data;
                            // The shift counts weeks, months or years to match the period; an
                            // unknown period gets an empty list and no domain label.
                            switch (period.ordinal()) {
                                case 1:
                                    dStartDate = dStartDate.minusWeeks(series.getPeriodShift());
                                    dEndDate = dEndDate.minusWeeks(series.getPeriodShift());
                                    data = stats.getWeeks(dStartDate.toDate(), dEndDate.toDate());
                                    plot.setDomainLabel(context.getString(R.string.week_ending));
                                    break;
                                case 2:
                                    dStartDate = dStartDate.minusMonths(series.getPeriodShift());
                                    dEndDate = dEndDate.minusMonths(series.getPeriodShift());
                                    data = stats.getMonths(dStartDate.toDate(), dEndDate.toDate());
                                    plot.setDomainLabel(context.getString(R.string.month_ending));
                                    break;
                                case 3:
                                    dStartDate = dStartDate.minusYears(series.getPeriodShift());
                                    dEndDate = dEndDate.minusYears(series.getPeriodShift());
                                    data = stats.getYears(dStartDate.toDate(), dEndDate.toDate());
                                    plot.setDomainLabel(context.getString(R.string.year_ending));
                                    break;
                                default:
                                    data = new ArrayList<>();
                                    break;
                            }
                            gad = new PeriodSeries(this, series, data);

                            if (series.axis.column.row.scheme.isBuiltIn()) {
                                Bundle gStats;
                                if (Boolean.valueOf(context.prefs.getBoolean("prefGraphing_YAxisBest", true))) {
                                    // Grouped data takes its range from stats.getTotals for the
                                    // period, not from the cached bundle used above.
                                    gStats = stats.getTotals(period, stats.getMinDate(), stats.getMaxDate());
                                } else {
                                    gStats = stats.getTotals(period, dStartDate.toLocalDate(), dEndDate.toLocalDate());
                                }
                                if (gStats.containsKey(series.getMeasure().getBaseName())) {
                                    // Unlike the other branches, the stored float is also
                                    // multiplied by 1000; for example 2.5 with factor 1 gives
                                    // 2500.
                                    double scaled = gStats.getFloat(series.getMeasure().getBaseName()) * series.getFactor() * 1000.0f;
                                    if (maxValue < scaled) {
                                        maxValue = scaled;
                                        plot.setRangeBoundaries(0, yVal, scaled, yVal);
                                    }
                                }
                                // Net energy and net value groups get a range symmetric around
                                // zero.
                                if (series.getMeasure().getBaseName().equals("DGROUP_NET_ENERGY_TOT") ||
                                        series.getMeasure().getBaseName().equals("DGROUP_NET_VALUE")
                                ) {
                                    plot.setRangeBoundaries(-1.0 * maxValue, yVal, maxValue, yVal);
                                }
                            }
                            plot.setUserRangeOrigin(0);
                            final XYGraphWidget.LineLabelStyle pgTopLeftBottom = plot.getGraph().getLineLabelStyle(bottom);
                            // The label format follows the period: weekly uses the short-date
                            // preference, monthly "MMM", yearly "yyyy".
                            pgTopLeftBottom.setFormat(new SimpleDateFormat(getDateFormat(period)));
                            // countPeriods gives the number of domain steps.
                            plot.setDomainStep(StepMode.SUBDIVIDE, countPeriods(data, period));
                            break;
                        }
                        default:
                            gad = null;
                            break;
                    }

                    if (gad != null) {
                        // A width or size of 0 switches that part of the series off.
                        Integer lineColor = series.getLineColour();
                        // A type of 0 gives a null colour, so the formatter draws no line, points
                        // or fill for that part.
                        if (series.getLineType().equals(0)) {
                            lineColor = null;
                        }
                        Integer vertexColor = series.getPointColour();
                        if (series.getPointType().equals(0)) {
                            vertexColor = null;
                        }
                        Integer fillColour = series.getFillColour();
                        if (series.getFillType().equals(0)) {
                            fillColour = null;
                        }

                        LineAndPointFormatter formatter;
                        // In the non-bar branch, Catmull-Rom smoothing with 10 points per segment
                        // is applied only when the series has more than two points.
                        if (androidx.room.d_2.s(series.getRendererType()) != 2) {
                            formatter = new LineAndPointFormatter(lineColor, vertexColor, fillColour, null);
                            if (gad.size() > 2) {
                                formatter.setInterpolationParams(new CatmullRomInterpolator.Params(10, CatmullRomInterpolator.Type.Centripetal));
                            }
                            if (fillColour != null) {
                                // An alpha of 50 out of 255 makes the fill mostly transparent, so
                                // overlapping series and the grid stay visible.
                                formatter.getFillPaint().setAlpha(50);
                            }
                        } else {
                            // BarFormatter takes plain ints, so a missing colour becomes 0, which
                            // is transparent.
                            int barFill = fillColour != null ? fillColour : 0;
                            int barLine = lineColor != null ? lineColor : 0;
                            formatter = new BarFormatter(barFill, barLine);
                            gad.applyBarSetting(series.getRendererOrder());
                        }

                        if (!series.getLineType().equals(0)) {
                            Paint linePaint = formatter.getLinePaint();
                            // The line width uses the type value directly as pixels, so type 2
                            // gives a 2 px stroke, unlike the vertex size below, which goes
                            // through dpToPix.
                            linePaint.setStrokeWidth(series.getLineType().intValue());
                            formatter.setLinePaint(linePaint);
                        }
                        if (!series.getPointType().equals(0)) {
                            Paint vertexPaint = formatter.getVertexPaint();
                            // The vertex stroke is twice the configured size before conversion:
                            // size 3 passes 6 to PixelUtils.dpToPix.
                            vertexPaint.setStrokeWidth(PixelUtils.dpToPix(series.getPointType().intValue() * 2));
                            formatter.setVertexPaint(vertexPaint);
                        }
                        // Adding the series puts it in the plot's registry; a non-empty registry
                        // is what later makes the plot get formatted and drawn.
                        plot.addSeries(gad, formatter);

                        if (gad.size() > maxSeries) {
                            maxSeries = gad.size();
                        }
                    }
                }
            } catch (Exception e) {
                // The message goes through String.valueOf because it can be null; moveToNext lies
                // outside the try, so the loop still advances.
                Log.e("BYOGraphBitmap", String.valueOf(e.getMessage()));
            }
            c.moveToNext();
        }
        // The cursor is closed once every row has been read.
        c.close();

        // This is null unless a bar series was added, so the bar settings apply only to plots with
        // bars.
        BarRenderer searcher = plot.getRenderer(BarRenderer.class);
        if (searcher != null) {
            // Case 1 stacks the bars, case 2 places them side by side, and any other value
            // overlays them.
            switch (androidx.room.d_2.s(axis.getBarRendererStyle())) {
                case (1):
                    searcher.setBarOrientation(BarRenderer.BarOrientation.STACKED);
                    break;
                case (2):
                    searcher.setBarOrientation(BarRenderer.BarOrientation.SIDE_BY_SIDE);
                    break;
                default:
                    searcher.setBarOrientation(BarRenderer.BarOrientation.OVERLAID);
                    break;
            }
            // Bar groups are spaced with a fixed 1 px gap.
            searcher.setBarGroupWidth(BarRenderer.BarGroupWidthMode.FIXED_GAP, 1.0f);
        }

        // Labels, formats and domain bounds are set only for plots that received at least one
        // series.
        if (!plot.getRegistry().getSeriesList().isEmpty()) {
            plot.setVisibility(View.VISIBLE);
            plot.setRangeLabel(axis.getRangeLabel());
            // SI formatting is the default. For built-in schemes, intraday columns use "0.000" for
            // the row named Import/Export $$ and "0" otherwise. Other built-in columns switch to
            // KiloWattFormatter and a "kWh" label only when the watts preference is off.
            Format rangeFormat = new SiNumberFormat();
            if (dataSource.row.scheme.isBuiltIn()) {
                if (dataSource.getColumnType().equals(ColumnType.INTRADAY)) {
                    if (dataSource.row.getName().equals("Import/Export $$")) {
                        rangeFormat = new DecimalFormat("0.000");
                    } else {
                        rangeFormat = new DecimalFormat("0");
                    }
                } else {
                    Boolean siKiloFormat = context.prefs.getBoolean("prefGraphing_WattsFormatter", true);
                    if (!siKiloFormat) {
                        rangeFormat = new KiloWattFormatter();
                        plot.setRangeLabel("kWh");
                    }
                }
            }

            // Both vertical edges use the same format, so the right-edge labels match the left
            // ones.
            plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(rangeFormat);
            plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.RIGHT).setFormat(rangeFormat);

            // The range title sits 8 dp from the left edge and is centred vertically.
            plot.getRangeTitle().position(PixelUtils.dpToPix(8.0f), HorizontalPositioning.ABSOLUTE_FROM_LEFT, 0.0f, VerticalPositioning.ABSOLUTE_FROM_CENTER, Anchor.CENTER);

            androidx.room.d_2.s(rangeIndex);
            // The domain title is centred horizontally, 8 dp above the bottom edge.
            plot.getDomainTitle().position(0.0f, HorizontalPositioning.ABSOLUTE_FROM_CENTER, PixelUtils.dpToPix(8.0f), VerticalPositioning.ABSOLUTE_FROM_BOTTOM, Anchor.CENTER);

            if (dataSource.getColumnType().ordinal() == 0) {
                // When this value is 1, the domain comes from the scheme's date range instead of
                // the calendar day.
                if (androidx.room.d_2.s(dataSource.getIntradayTimeRangeType()) != 1) {
                    // For today the domain runs up to 30 ms past now, otherwise over the whole day.
                    if (endDate.toLocalDate().equals(new LocalDate(System.currentTimeMillis(), ISOChronology.getInstance()))) {
                        DateTime sd = (new DateTime()).withTimeAtStartOfDay();
                        // For example, at 14:05 the domain runs from midnight to 14:05:00.030.
                        DateTime ed = (new DateTime()).plusMillis(30);
                        plot.setDomainBoundaries(sd.getMillis(), ed.getMillis(), yVal);
                    } else {
                        DateTime sd = (new DateTime(endDate)).withTimeAtStartOfDay();
                        // A past day runs from midnight to 23:59:59.999 of the same day.
                        DateTime ed = (new DateTime(endDate)).plusDays(1).withTimeAtStartOfDay().minusMillis(1);
                        plot.setDomainBoundaries(sd.getMillis(), ed.getMillis(), yVal);
                    }
                } else {
                    // If the bundle has no MIN key the domain bounds are left unchanged; MAX is
                    // read only when MIN is present.
                    Bundle b = dataSource.row.scheme.getDateRange(endDate);
                    if (b.containsKey("MIN")) {
                        DateTime sd = new DateTime(b.getLong("MIN"));
                        DateTime ed = new DateTime(b.getLong("MAX")).plusMillis(30);
                        plot.setDomainBoundaries(sd.getMillis(), ed.getMillis(), yVal);
                    }
                }
            }

            // A single period of grouped data is shown over its whole week, month or year.
            if (maxSeries == 1 && dataSource.getColumnType().ordinal() == 2) {
                switch (period.ordinal()) {
                    case 1: {
                        // Weeks run Sunday to Saturday here: for a Wednesday end date, the domain
                        // spans the preceding Sunday at 00:00 to Saturday at 23:59:59.999.
                        DateTime sd = (new DateTime(endDate)).withDayOfWeek(DateTimeConstants.MONDAY).minusDays(1).withTimeAtStartOfDay();
                        DateTime ed = (new DateTime(endDate)).withDayOfWeek(DateTimeConstants.SUNDAY).withTimeAtStartOfDay().minusMillis(1);
                        plot.setDomainBoundaries(sd.getMillis(), ed.getMillis(), yVal);
                        break;
                    }
                    case 2: {
                        // From the first of the month at 00:00 to 1 ms before the start of the
                        // next month.
                        DateTime sd = (new DateTime(endDate)).withDayOfMonth(1).withTimeAtStartOfDay();
                        DateTime ed = (new DateTime(endDate)).dayOfMonth().withMaximumValue().plusDays(1).withTimeAtStartOfDay().minusMillis(1);
                        plot.setDomainBoundaries(sd.getMillis(), ed.getMillis(), yVal);
                        break;
                    }
                    case 3: {
                        // From January 1 at 00:00 to December 31 at 23:59:59.999.
                        DateTime sd = (new DateTime(endDate)).withMonthOfYear(DateTimeConstants.JANUARY).withDayOfMonth(1).withTimeAtStartOfDay();
                        DateTime ed = (new DateTime(endDate)).withMonthOfYear(DateTimeConstants.DECEMBER).withDayOfMonth(31).plusDays(1).withTimeAtStartOfDay().minusMillis(1);
                        plot.setDomainBoundaries(sd.getMillis(), ed.getMillis(), yVal);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns the domain step count for daily data. An empty list or one with more than 12 entries
     * gives 7. Otherwise it gives the inclusive day span from the first entry to the last, so gaps
     * count as well: first and last four days apart give 5. This assumes the list is in date
     * order.
     */
    private int countDays(List days) {
        if (days.size() == 0) {
            return 7;
        }

        if (days.size() <= 12) {
            DailyEnergy first = (DailyEnergy) days.get(0);
            DailyEnergy last = (DailyEnergy) days.get(days.size() - 1);
            return (int) (long) Days.daysBetween(first.getDay().toLocalDate(), last.getDay().toLocalDate()).getDays() + 1;
        }

        return 7;
    }

    /**
     * Returns the domain step count for grouped data: 7 when the list is empty or has more than 12
     * entries. Otherwise a Calendar walks forward from the first period's start, one period at a
     * time. The inner loop counts any boundaries an entry's end is past, and each entry adds one
     * more. Example: two weekly entries, each ending six days after it starts, give c = 3 and a
     * result of 2.
     */
    private int countPeriods(List energyPeriods, SummaryPeriod period) {
        if (energyPeriods.size() == 0) {
            return 7;
        }

        if (energyPeriods.size() <= 12) {
            int c = 0;
            EnergyPeriodStats first = (EnergyPeriodStats) energyPeriods.get(0);
            Calendar cal = Calendar.getInstance();
            cal.setTime(first.startDate);
            for (EnergyPeriodStats eps : (List<EnergyPeriodStats>) energyPeriods) {
                // Counts every step whose start the entry's end date is still past, so a gap
                // between entries adds one step for each missing period.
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
     * Returns the SimpleDateFormat pattern for grouped domain labels: weekly uses the short-date
     * preference, monthly "MMM", yearly "yyyy", and any other period "dd".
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
     * Returns false for a NONE measure or when the renderer check on value 1 matches. For built-in
     * schemes, some measure ordinals depend on a preference that defaults to true. Ordinals 1 and
     * 4 are checked only when shifted by one period, and 16 and 17 likewise. Every other series is
     * plottable.
     */
    private boolean isPlottable(Series series) {
        if (SeriesType.NONE.equals(series.getMeasure())) {
            return false;
        }
        if (androidx.room.d_2.r(1, series.getRendererType())) {
            return false;
        }
        // Built-in graphs follow the global plotting preferences.
        if (series.axis.column.row.scheme.isBuiltIn()) {
            int ordinal = series.getMeasure().ordinal();
            if (ordinal != 1 && ordinal != 4) {
                if (ordinal == 7) {
                    return context.prefs.getBoolean("prefIntraday_PlotTemperature", true);
                }
                if (ordinal == 16 || ordinal == 17) {
                    // Only a shift of exactly 1 depends on the preference; any other shift is
                    // always plotted.
                    if (series.getPeriodShift().equals(1)) {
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
            } else if (series.getPeriodShift().equals(1)) {
                return context.prefs.getBoolean("prefIntraday_PlotYesterdayEnergy", true);
            }
        }
        return true;
    }

    /**
     * Returns the composed image, or null when a NullPointerException occurs, for example when a
     * drawing cache is null and createBitmap receives it. Other exceptions pass to the caller.
     */
    public Bitmap getBitmap() {
        // The layout is refreshed first so the cache built next includes the legend positions and
        // series set in the constructor.
        leftTopPlot.getLayoutManager().refreshLayout();
        Bitmap bitmap = null;
        try {
            leftTopPlot.buildDrawingCache();
            Bitmap base = Bitmap.createBitmap(leftTopPlot.getDrawingCache());
            leftTopPlot.setDrawingCacheEnabled(false);
            // A new bitmap of the same size and config gives a writable surface for the Canvas,
            // separate from the copied cache.
            Bitmap combined = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
            Canvas canvas = new Canvas(combined);
            // Filling with the base pane's colour first gives any transparent areas of the base
            // image that colour.
            canvas.drawColor(leftTopPlot.getGraph().getBackgroundPaint().getColor());
            canvas.drawBitmap(base, 0.0f, 0.0f, null);
            // The layers are drawn in this order over the base, so a later plot covers an earlier
            // one where they overlap.
            drawPlot(canvas, leftBottomPlot);
            drawPlot(canvas, rightTopPlot);
            drawPlot(canvas, rightBottomPlot);
            bitmap = combined;
        } catch (NullPointerException e) {
            Log.e("getBitmap()", String.valueOf(e.getMessage()));
        }
        return bitmap;
    }
}
