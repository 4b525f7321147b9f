/*
 * Refreshes the app's home-screen widgets as a background job. onRun asks AppWidgetManager for the
 * ids of the 1x1 and 2x1 providers and passes each batch to updateWidgets. updateWidgets resolves
 * one energy system from the job's token, filters widgets by their stored WidgetConfig, and picks
 * a builder from the widget's size, type and mode and from whether pro widgets are unlocked. Each
 * builder fills a RemoteViews with today's figures from DailyEnergy or EnergyPeriodStats, renders
 * any chart off-screen into a bitmap through configurePlots or a Canvas, and wires one tap target
 * into the app and one into the widget's config screen. Data-loading failures are logged, and the
 * widget is still drawn with placeholder or partial values.
 */
package app.widget;

import app.energy.DBSystem;
import app.energy.DailyEnergy;
import app.energy.EnergyPeriodStats;
import app.energy.IntradayRecord;
import app.energy.WidgetConfig;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.room.d_2;

import app.graph2.SiNumberFormat;
import app.byo.Column;
import app.byo.ColumnType;
import app.byo.Row;
import app.model.Token;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.billingPBL.BillingItemActivity_ProWidgets;
import au.id.mcdonalds.ixlavia.byo.activities.SplashActivity;
import au.id.mcdonalds.ixlavia.widget.Provider11;
import au.id.mcdonalds.ixlavia.widget.Provider21;
import au.id.mcdonalds.ixlavia.widget.WidgetEditConfig_Activity;

import com.androidplot.Plot;
import com.androidplot.ui.Anchor;
import com.androidplot.ui.HorizontalPositioning;
import com.androidplot.ui.Size;
import com.androidplot.ui.SizeMode;
import com.androidplot.ui.VerticalPositioning;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.joda.time.DateTime;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Runs in the job queue's GRAPHING group. Between calls it keeps no per-widget state; the only
 * field it writes after construction is the AppWidgetManager that onRun caches.
 */
public class WidgetJob extends Job {

    /**
     * Application singleton captured at construction. It supplies logging, preferences, resources,
     * cached bundles and the system and widget caches used by every builder.
     */
    private final ApplicationContext appContext;
    /**
     * Its value names the system to refresh. When the value is non-null, only widgets configured
     * for that system are redrawn. When it is null, every widget that has a system set passes the
     * filter.
     */
    private final Token systemIdSource;
    /**
     * Assigned at the start of onRun and read by updateWidgets, so updateWidgets must not run
     * before onRun has set it.
     */
    private AppWidgetManager appWidgetManager = null;

    /**
     * Each job captures the token and the application singleton once; the queue parameters come
     * from createSettings.
     */
    public WidgetJob(Token systemIdSource) {
        super(createSettings());
        this.systemIdSource = systemIdSource;
        this.appContext = ApplicationContext.getInstance();
    }

    /**
     * Priority 0 with the group key "GRAPHING" makes the job queue run this job one at a time with
     * any other job in the same group, so two refreshes never draw widgets concurrently.
     */
    private static Params createSettings() {
        Params params = new Params(0);
        params.groupBy("GRAPHING");
        return params;
    }

    @Override
    public void onAdded() {
        appContext.logConditional("Widget Job", "onAdded", false);
    }

    @Override
    public void onRun() {
        appContext.logConditional("Widget Job", "onRun", false);
        // The manager is fetched on each run and stored in the field before either updateWidgets
        // call reads it.
        appWidgetManager = AppWidgetManager.getInstance(appContext);

        // 1x1 widgets
        ComponentName thisWidget11 = new ComponentName(appContext.getPackageName(), Provider11.class.getName());
        // This array is empty when no 1x1 widget is placed, and updateWidgets then updates nothing
        // for this provider.
        int[] allWidgetIds11 = appWidgetManager.getAppWidgetIds(thisWidget11);
        updateWidgets(allWidgetIds11);

        // 2x1 widgets
        ComponentName thisWidget21 = new ComponentName(appContext.getPackageName(), Provider21.class.getName());
        // 2x1 widgets are refreshed after all 1x1 widgets. A failure on one widget is caught
        // inside updateWidgets, so it does not stop this second batch.
        int[] allWidgetIds21 = appWidgetManager.getAppWidgetIds(thisWidget21);
        updateWidgets(allWidgetIds21);
    }

    /**
     * Only logs; no widget is touched when the queue cancels the job.
     */
    @Override
    protected void onCancel(int errorCode, Throwable throwable) {
        appContext.logInfo("Widget Job", "onCancel");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    /**
     * Draws text so that the centre of its measured ink bounds lands on (cx, cy); every label in
     * the progress widget goes through here. Example: bounds with left 1, width 40, height 12 and
     * bottom 2, drawn at cx 100 and cy 50, give x = 100 - 20 - 1 = 79 and a baseline y = 50 + 6 -
     * 2 = 54.
     */
    private void drawCenteredText(Canvas canvas, Paint paint, String text, float cx, float cy) {
        Rect bounds = new Rect();
        // LEFT alignment makes the measured bounds line up with the x passed to drawText. The
        // setting stays on the caller's Paint after the call.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Subtracting bounds.left removes the glyphs' side bearing, so the visible ink is centred
        // rather than the pen origin.
        float x = cx - bounds.width() / 2.0f - bounds.left;
        // drawText takes a baseline. Adding half the height and removing bounds.bottom (the part
        // below the baseline) puts the ink's vertical centre at cy.
        float y = cy + bounds.height() / 2.0f - bounds.bottom;

        canvas.drawText(text, x, y, paint);
    }

    /**
     * Redraws one provider's widgets. The system is looked up once per call from the token, and
     * that same DBSystem is passed to every builder, including when a null token lets widgets of
     * any system through. Each widget is handled inside its own try, so an exception from a
     * builder, from a scheme row lookup or from updateAppWidget is logged and the loop moves on.
     */
    private void updateWidgets(int[] widgetIds) {
        appContext.logInfo("Widget Job", "getSystemId ===== " + this.systemIdSource.getValue());

        DBSystem system;
        try {
            // If the lookup throws, the whole batch is skipped and every widget keeps its last
            // drawn views.
            system = appContext.getStatsCache().getOrCreateByName(this.systemIdSource.getValue());
        } catch (Exception ex) {
            appContext.logError("Widget Job", "Error setting system", ex);
            return;
        }

        // The tag carries the system id, so each log line shows which system the widgets were
        // drawn with.
        final String LOG_TAG = "Widget Job " + system.getSystemId();

        // An empty id array skips the loop, but the system lookup above has already run.
        if (widgetIds.length > 0) {
            for (int widgetId : widgetIds) {
                // Configs are keyed by the widget id written as a decimal string.
                WidgetConfig widgetConfig = appContext.getWidgetCache().getOrCreateByKey(String.valueOf(widgetId));

                // if systemId then only process if matches
                // if no systemId then allow
                if ((this.systemIdSource.getValue() != null) && (this.systemIdSource.getValue().equals(widgetConfig.getSystemId()) == false)) {
                    // Skips widgets whose config names another system, including configs with no
                    // system, whenever the token has a value.
                    continue;
                }

                // skip widgets with no system set
                if (widgetConfig.getSystemId() == null) {
                    // Only matters when the token value is null, because a non-null token has
                    // already required an equal, non-null system id.
                    continue;
                }

                try {

                    appContext.logInfo(LOG_TAG, "Start " + widgetId);

                    // Stays null when no branch below assigns it. The 2x1 graph branch allows this
                    // when none of its mode checks hold, and the widget is then left unchanged.
                    RemoteViews rview = null;

                    // Without pro widgets, any system other than the sample one gets only the
                    // subscribe prompt or, for a 2x1 widget passing the d_2.r check with 1 on its
                    // type, the large text view.
                    if (!appContext.hasProWidgets() && !system.isSampleSystem()) {
                        if ("1x1".equals(widgetConfig.getWidgetSize())) {
                            rview = buildSubscribeWidget(widgetId, system, widgetConfig, LOG_TAG);
                        } else {
                            if ("2x1".equals(widgetConfig.getWidgetSize()) && d_2.r(1, widgetConfig.getWidgetType())) {
                                rview = buildLargeTextWidget(widgetId, system, widgetConfig, LOG_TAG);
                            } else {
                                rview = buildSubscribeWidget(widgetId, system, widgetConfig, LOG_TAG);
                            }
                        }
                    } else if ("1x1".equals(widgetConfig.getWidgetSize())) {
                        // With pro widgets, or for the sample system, every 1x1 widget uses the
                        // small text layout whatever its type.
                        rview = buildSmallTextWidget(widgetId, system, widgetConfig, LOG_TAG);
                    } else if ("2x1".equals(widgetConfig.getWidgetSize()) && d_2.r(2, widgetConfig.getWidgetType())) {

                        // The three mode checks are separate ifs, so if more than one holds, each
                        // matching builder runs and the last one's view is kept.
                        if (d_2.r(2, widgetConfig.getWidgetMode())) {
                            rview = buildGenerationGraphWidget(widgetId, system, widgetConfig, LOG_TAG);
                        }
                        if (d_2.r(5, widgetConfig.getWidgetMode())) {
                            rview = buildConsumptionGraphWidget(widgetId, system, widgetConfig, LOG_TAG);
                        }
                        if (d_2.r(8, widgetConfig.getWidgetMode()) || d_2.r(10, widgetConfig.getWidgetMode())) {
                            rview = buildPowerGraphWidget(widgetId, system, widgetConfig, LOG_TAG);
                        }

                    } else if ("2x1".equals(widgetConfig.getWidgetSize()) && (d_2.r(4, widgetConfig.getWidgetType()) || d_2.r(3, widgetConfig.getWidgetType()) || d_2.r(5, widgetConfig.getWidgetType()))) {
                        // For type checks with 4, 3 or 5, modes checked with 5 or 2 get the
                        // progress bar; every other mode gets large text.
                        if (d_2.r(5, widgetConfig.getWidgetMode()) || d_2.r(2, widgetConfig.getWidgetMode())) {
                            rview = buildProgressWidget(widgetId, system, widgetConfig, LOG_TAG);
                        } else {
                            rview = buildLargeTextWidget(widgetId, system, widgetConfig, LOG_TAG);
                        }

                    } else {
                        // Any other size or type, including a null or unrecognised size, falls
                        // back to the large text layout.
                        rview = buildLargeTextWidget(widgetId, system, widgetConfig, LOG_TAG);
                    }

                    if (rview != null) {
                        appContext.logInfo(LOG_TAG, "Calling updateAppWidget  " + widgetId);
                        // Pushes the whole RemoteViews, replacing everything the widget showed
                        // before.
                        appWidgetManager.updateAppWidget(widgetId, rview);
                    } else {
                        // Logged only; the widget keeps its previous views.
                        appContext.logInfo(LOG_TAG, "Null rview  " + widgetId);
                    }

                    appContext.logInfo(LOG_TAG, "End " + widgetId);

                } catch (Exception ex) {
                    // Caught per widget, so one failing builder leaves only that widget showing
                    // its old content.
                    appContext.logError(LOG_TAG, "ERROR processing widgets", ex);
                }
            }
        }
    }

    /**
     * Prepares the two off-screen charts that each graph builder draws. Both are measured and laid
     * out to the configured graph size with the drawing cache enabled, so getDrawingCache can
     * return a bitmap without the plots ever being shown in a window. Titles, legends, margins,
     * padding, backgrounds and grid are stripped so only the series are painted. Builders call
     * this right after creating the plots and read the caches only after adding series.
     */
    private void configurePlots(XYPlot plot1, XYPlot plot2, WidgetConfig widgetConfig) {

        // The configured width and height go to both measure and layout. Laying out at (0, 0)
        // gives the view its bounds, so the cached bitmap has the configured pixel size.
        plot1.measure(widgetConfig.getGraphWidth(), widgetConfig.getGraphHeight());
        plot1.layout(0, 0, widgetConfig.getGraphWidth(), widgetConfig.getGraphHeight());
        plot1.setDrawingCacheEnabled(true);

        plot2.measure(widgetConfig.getGraphWidth(), widgetConfig.getGraphHeight());
        plot2.layout(0, 0, widgetConfig.getGraphWidth(), widgetConfig.getGraphHeight());
        plot2.setDrawingCacheEnabled(true);

        plot1.setPlotMargins(0, 0, 0, 0);
        plot2.setPlotMargins(0, 0, 0, 0);

        plot1.setPlotPadding(0, 0, 0, 0);
        plot2.setPlotPadding(0, 0, 0, 0);

        // Null background and border paints leave those areas unpainted, so the widget background
        // shows through around the series.
        plot1.setBackgroundPaint(null);
        plot2.setBackgroundPaint(null);

        plot1.setBorderPaint(null);
        plot2.setBorderPaint(null);

        plot1.getTitle().setVisible(false);
        plot2.getTitle().setVisible(false);

        plot1.getDomainTitle().setVisible(false);
        plot2.getDomainTitle().setVisible(false);

        plot1.getRangeTitle().setVisible(false);
        plot2.getRangeTitle().setVisible(false);

        plot1.getLegend().setVisible(false);
        plot2.getLegend().setVisible(false);

        // Only plot1, the left chart, gets a subdivided domain and time-formatted bottom labels;
        // plot2 keeps the library defaults.
        plot1.setDomainStep(StepMode.SUBDIVIDE, 2.0d);
        // The date pattern for those labels comes from the global time-format preference. Both its
        // default and the pattern string are obtained through d_2.
        int timeFormat = appContext.getIntPref("prefGlobal_TimeFormat", d_2.X(d_2.U()));
        Format timeFormatString = new SimpleDateFormat(d_2.W(d_2.T(timeFormat)));
        plot1.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(timeFormatString);

        // Both range axes start at a fixed 0, so builders only set the upper bound later.
        plot1.setRangeLowerBoundary(0, BoundaryMode.FIXED);
        plot2.setRangeLowerBoundary(0, BoundaryMode.FIXED);

        XYGraphWidget domainLabel1 = plot1.getGraph();
        XYGraphWidget domainLabel2 = plot2.getGraph();
        // FILL with zero offsets makes each graph widget take the whole plot area.
        Size domainLabelSize = new Size(0.0f, SizeMode.FILL, 0.0f, SizeMode.FILL);
        domainLabel1.setSize(domainLabelSize);
        domainLabel2.setSize(domainLabelSize);
        // Leaves 20 pixels at the left and 7 dp at the bottom inside each graph widget.
        domainLabel1.setPadding(20.0f, 0.0f, 0.0f, PixelUtils.dpToPix(7));
        domainLabel2.setPadding(20.0f, 0.0f, 0.0f, PixelUtils.dpToPix(7));
        domainLabel1.setBackgroundPaint(null);
        domainLabel2.setBackgroundPaint(null);

        // With the grid background, grid lines and origin lines set to null, only the series and
        // labels are painted.
        domainLabel1.setGridBackgroundPaint(null);
        domainLabel2.setGridBackgroundPaint(null);

        domainLabel1.setDomainGridLinePaint(null);
        domainLabel2.setDomainGridLinePaint(null);

        domainLabel1.setRangeGridLinePaint(null);
        domainLabel2.setRangeGridLinePaint(null);

        // One line of text per domain label, set on plot1 only.
        domainLabel1.setLinesPerDomainLabel(1);

        domainLabel1.setDomainOriginLinePaint(null);
        domainLabel2.setDomainOriginLinePaint(null);

        // Both offsets are 0, so both graph widgets sit centred even though their horizontal
        // positioning modes differ.
        domainLabel1.position(0f, HorizontalPositioning.RELATIVE_TO_CENTER, 0f, VerticalPositioning.ABSOLUTE_FROM_CENTER, Anchor.CENTER);
        domainLabel2.position(0f, HorizontalPositioning.ABSOLUTE_FROM_CENTER, 0f, VerticalPositioning.ABSOLUTE_FROM_CENTER, Anchor.CENTER);
        plot1.getTitle().position(0f, HorizontalPositioning.RELATIVE_TO_CENTER, 0f, VerticalPositioning.RELATIVE_TO_CENTER, Anchor.CENTER);
        plot2.getTitle().position(0f, HorizontalPositioning.RELATIVE_TO_CENTER, 0f, VerticalPositioning.RELATIVE_TO_CENTER, Anchor.CENTER);

        // Applies the size and position changes made above; without this call the earlier layout
        // would still be used.
        plot1.getLayoutManager().refreshLayout();
        plot2.getLayoutManager().refreshLayout();
    }

    /**
     * Builds the 1x1 text widget. It uses a two-value layout when the d_2.r check with 8 on the
     * mode holds, and a single-value layout otherwise; both start with "0" and the current clock
     * time. When DailyEnergy has a fetch time, the time label becomes that fetch time and the
     * value is set by mode, with later mode checks overwriting earlier ones. intraday_tab picks
     * the scheme row that a tap opens.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private RemoteViews buildSmallTextWidget(Integer widgetId, DBSystem system, WidgetConfig widgetConfig, String TAG) {
        appContext.logInfo(TAG, "Generating a Widget11text");

        // SimpleDateFormat formats in the device's default time zone and locale.
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        DecimalFormat df = new DecimalFormat("0.0");
        Row row;
        final RemoteViews rview;

        if (d_2.r(8, widgetConfig.getWidgetMode())) {
            rview = new RemoteViews(appContext.getPackageName(), R.layout.widget11text2);
            rview.setTextViewText(R.id.lblSystemName, system.getDisplayName());
            rview.setTextViewText(R.id.txtTime, sf.format(Calendar.getInstance().getTime()));
            rview.setTextViewText(R.id.txtValue1, "0");
            rview.setTextViewText(R.id.txtValue2, "0");
        } else {
            rview = new RemoteViews(appContext.getPackageName(), R.layout.widget11text1);
            rview.setTextViewText(R.id.lblSystemName, system.getDisplayName());
            rview.setTextViewText(R.id.txtTime, sf.format(Calendar.getInstance().getTime()));
            rview.setTextViewText(R.id.txtValue1, "0");
        }

        // Index into the system's scheme rows. It stays 0 unless a consumption or combined mode
        // matches with data present, because it only changes inside the fetch-time branch.
        int intraday_tab = 0;
        Date nxtDate;
        try {
            nxtDate = Calendar.getInstance().getTime();

            DailyEnergy dailyData = new DailyEnergy(system, nxtDate, false);
            // A null fetch time means nothing was loaded for today, and the placeholders set above
            // remain.
            if (dailyData.getFetchTime() != null) {

                rview.setTextViewText(R.id.txtTime, dailyData.getFetchTime().toString("HH:mm"));

                if (d_2.r(2, widgetConfig.getWidgetMode())) {
                    rview.setTextViewText(R.id.txtValue1, String.valueOf(dailyData.formatGenerated(df)));
                    rview.setTextColor(R.id.txtValue1, widgetConfig.getColourGeneration());
                }

                if (d_2.r(3, widgetConfig.getWidgetMode())) {
                    // Shows the latest intraday record formatted with the pattern "0", or "--"
                    // when today has no records.
                    IntradayRecord lastIntraday = dailyData.getLastIntraday();
                    if (lastIntraday != null) {
                        rview.setTextViewText(R.id.txtValue1, String.valueOf(lastIntraday.formatInstant("0")));
                    } else {
                        rview.setTextViewText(R.id.txtValue1, "--");
                    }
                    rview.setTextColor(R.id.txtValue1, widgetConfig.getColourGeneration());

                }

                // Consumption modes also move the tap target to scheme row 1.
                if (d_2.r(5, widgetConfig.getWidgetMode())) {
                    rview.setTextViewText(R.id.txtValue1, String.valueOf(dailyData.formatConsumption(df)));
                    rview.setTextColor(R.id.txtValue1, widgetConfig.getColourConsumption());
                    intraday_tab = 1;
                }

                if (d_2.r(6, widgetConfig.getWidgetMode())) {
                    IntradayRecord lastIntraday = dailyData.getLastIntraday();
                    if (lastIntraday != null) {
                        // The value is cast to float and formatted with no decimals; for example,
                        // 1234.6 becomes "1235".
                        rview.setTextViewText(R.id.txtValue1, String.valueOf(new DecimalFormat("0").format((float) lastIntraday.getConsumeInstant())));
                    } else {
                        rview.setTextViewText(R.id.txtValue1, "--");
                    }
                    rview.setTextColor(R.id.txtValue1, widgetConfig.getColourConsumption());
                    intraday_tab = 1;
                }

                // The combined mode fills both values, consumption in txtValue1 and generation in
                // txtValue2, and points the tap at row 4.
                if (d_2.r(8, widgetConfig.getWidgetMode())) {
                    rview.setTextViewText(R.id.txtValue1, String.valueOf(dailyData.formatConsumption(df)));
                    rview.setTextColor(R.id.txtValue1, widgetConfig.getColourConsumption());
                    rview.setTextViewText(R.id.txtValue2, String.valueOf(dailyData.formatGenerated(df)));
                    rview.setTextColor(R.id.txtValue2, widgetConfig.getColourGeneration());
                    intraday_tab = 4;
                }
            }

        } catch (Exception ex) {
            // The exception is logged and the widget is still returned with whatever text was
            // already set.
            appContext.logError(TAG, "Could not populate data", ex);
        }

        Column myColumn;
        // Runs outside the try, so a scheme with fewer rows than intraday_tab + 1 (five for the
        // combined mode) throws up to updateWidgets, which logs it and leaves the widget
        // unchanged.
        row = system.getScheme().getRows().get(intraday_tab);
        myColumn = new Column(row, ColumnType.INTRADAY);

        // The app tap target opens the splash screen with a widget-launch flag and the id of an
        // INTRADAY column built on the chosen row.
        Intent startActivity = new Intent(appContext, SplashActivity.class);
        startActivity.putExtra("arg_widget_launch", true);
        startActivity.putExtra("arg_column_id", myColumn.getId());
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Setting the data to the intent's own URI, which includes its extras, makes intents with
        // different extras unequal under Intent.filterEquals. Without it, widgets would share one
        // PendingIntent for request code 0, and FLAG_UPDATE_CURRENT would overwrite the column id
        // across them.
        startActivity.setData(Uri.parse(startActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is added from API 23, where the constant exists; older releases get the
        // intent without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The widget's root layout opens the app, while the system name label gets its own target
        // below.
        rview.setOnClickPendingIntent(R.id.llWidget, pendingIntent);

        // The config screen receives the widget id as a string under "WidgetId".
        Bundle configBundle = new Bundle();
        configBundle.putString("WidgetId", String.valueOf(widgetId));

        Intent startConfigActivity = new Intent(appContext, WidgetEditConfig_Activity.class);
        startConfigActivity.putExtras(configBundle);
        startConfigActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same data-URI step keeps each widget's config PendingIntent distinct, so each one
        // carries its own id.
        startConfigActivity.setData(Uri.parse(startConfigActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingConfigIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // A tap on the system name opens this widget's config screen instead of the app.
        rview.setOnClickPendingIntent(R.id.lblSystemName, pendingConfigIntent);

        return rview;
    }

    /**
     * Builds the 2x1 consumption graph widget. It shows today's consumption as text, a left bar
     * chart of the "consumeAverage" series and a right line chart of the "consumeTotal" series,
     * both built from the same filtered records. Upper bounds come from a cached bundle covering
     * the system's whole date range when the "prefGraphing_YAxisBest" preference is true, its
     * default, and are applied only in that case.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private RemoteViews buildConsumptionGraphWidget(Integer widgetId, DBSystem system, WidgetConfig widgetConfig, String TAG) {
        appContext.logInfo(TAG, "Generating a Widget21graphConsumption");

        final RemoteViews rview = new RemoteViews(appContext.getPackageName(), R.layout.widget21graph);
        DecimalFormat df = new DecimalFormat("0.0");
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        rview.setTextViewText(R.id.lblSystemName, system.getDisplayName());
        rview.setTextViewText(R.id.txtTime, sf.format(Calendar.getInstance().getTime()));
        rview.setTextViewText(R.id.txtValue, "0");

        // Starts empty, so the charts are still built, with no points, when loading fails.
        List<IntradayRecord> intradays = new ArrayList<>();
        Bundle rangevalues = new Bundle();
        Date nxtDate;
        try {
            nxtDate = Calendar.getInstance().getTime();

            DailyEnergy dailyData = new DailyEnergy(system, nxtDate, false);
            if (dailyData.getFetchTime() != null) {

                rview.setTextViewText(R.id.txtValue, String.valueOf(dailyData.formatConsumption(df)));
                rview.setTextColor(R.id.txtValue, widgetConfig.getColourAverage());

                // Only records passing filterIntradays(5) are charted; the first and last of them
                // label the graph's start and end times.
                intradays = dailyData.filterIntradays(5);

                if (intradays.size() > 0) {
                    rview.setTextViewText(R.id.txtGraphTimeFirst, intradays.get(0).getDate().toString("HH:mm"));
                    rview.setTextViewText(R.id.txtGraphTimeLast, intradays.get(intradays.size() - 1).getDate().toString("HH:mm"));
                }
            }

            // The bounds below are applied only when this preference is true.
            if (appContext.prefs.getBoolean("prefGraphing_YAxisBest", true)) {
                rangevalues = appContext.getCachedBundle(system, system.getMinDate(), system.getMaxDate());
            } else {
                rangevalues = appContext.getCachedBundle(system, dailyData.getDay().toLocalDate(), dailyData.getDay().toLocalDate());
            }

        } catch (Exception ex) {
            appContext.logError(TAG, "Could not populate data", ex);
        }

        // USE_MAIN_THREAD makes androidplot render in the calling thread instead of a background
        // render thread.
        XYPlot mySinglePlot = new XYPlot(appContext, "Consumption", Plot.RenderMode.USE_MAIN_THREAD);
        XYPlot multiPlot = new XYPlot(appContext, "Consumption", Plot.RenderMode.USE_MAIN_THREAD);

        configurePlots(mySinglePlot, multiPlot, widgetConfig);

        ChartSeries seriesConsumption = new ChartSeries("consumeAverage", null);

        seriesConsumption.setData(intradays);
        BarFormatter barFormatter1 = new BarFormatter(widgetConfig.getColourConsumption(), widgetConfig.getColourConsumption());
        mySinglePlot.addSeries(seriesConsumption, barFormatter1);

        // STACKED orientation with a fixed gap of 1 between bars; the generation chart uses
        // OVERLAID instead.
        mySinglePlot.getRenderer(BarRenderer.class).setBarOrientation(BarRenderer.BarOrientation.STACKED);
        mySinglePlot.getRenderer(BarRenderer.class).setBarGroupWidth(BarRenderer.BarGroupWidthMode.FIXED_GAP, 1.0f);

        // An empty series leaves the upper bound automatic; otherwise the left chart tops out at
        // "INTRA_CON_AVE" from the bundle.
        if ((seriesConsumption.size() > 0) && appContext.prefs.getBoolean("prefGraphing_YAxisBest", true)) {
            mySinglePlot.setRangeBoundaries(0, BoundaryMode.FIXED, rangevalues.getDouble("INTRA_CON_AVE"), BoundaryMode.FIXED);
        }

        // Second series

        ChartSeries seriesConsumeTotal = new ChartSeries("consumeTotal", null);

        seriesConsumeTotal.setData(intradays);

        LineAndPointFormatter consumeTotalFormatter = new LineAndPointFormatter(widgetConfig.getColourAverage(), null, null, null);

        // The line paint is thickened to 4 and set back. The vertex, fill and label arguments are
        // null, so only the line is drawn.
        Paint consumeTotalPaint = consumeTotalFormatter.getLinePaint();
        consumeTotalPaint.setStrokeWidth(4.0f);

        consumeTotalFormatter.setLinePaint(consumeTotalPaint);

        multiPlot.addSeries(seriesConsumeTotal, consumeTotalFormatter);

        if ((seriesConsumeTotal.size() > 0) && appContext.prefs.getBoolean("prefGraphing_YAxisBest", true)) {
            multiPlot.setRangeBoundaries(0, BoundaryMode.FIXED, rangevalues.getDouble("INTRA_CON_TOT"), BoundaryMode.FIXED);
        }

        // The caches are read only after all series and bounds are set. Only the left image
        // receives the app tap target.
        rview.setBitmap(R.id.imgView1L1, "setImageBitmap", mySinglePlot.getDrawingCache());
        rview.setBitmap(R.id.imgView2R1, "setImageBitmap", multiPlot.getDrawingCache());

        Column myColumn;
        List<Row> rows = system.getScheme().getRows();
        // Scheme row 1 is this widget's tap target, and a scheme with fewer than two rows throws
        // up to updateWidgets.
        Row row = rows.get(1);
        myColumn = new Column(row, ColumnType.INTRADAY);

        Intent startActivity = new Intent(appContext, SplashActivity.class);
        startActivity.putExtra("arg_widget_launch", true);
        startActivity.putExtra("arg_column_id", myColumn.getId());
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity.setData(Uri.parse(startActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rview.setOnClickPendingIntent(R.id.imgView1L1, pendingIntent);

        Bundle configBundle = new Bundle();
        configBundle.putString("WidgetId", String.valueOf(widgetId));

        Intent startConfigActivity = new Intent(appContext, WidgetEditConfig_Activity.class);
        startConfigActivity.putExtras(configBundle);
        startConfigActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startConfigActivity.setData(Uri.parse(startConfigActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingConfigIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rview.setOnClickPendingIntent(R.id.lblSystemName, pendingConfigIntent);

        return rview;
    }

    /**
     * Builds the 2x1 power graph widget. In the mode checked with 8, it shows a single net value,
     * generation minus consumption, in the widget21graph layout; otherwise it uses widget21graph2
     * with generation and consumption as two values. The left chart overlays filled consumption
     * and generation lines, using instant or average series depending on the system. The right
     * chart draws the "consumeTotal" and "generateTotal" lines, and the upper bounds of both come
     * from system.getMaxValues().
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private RemoteViews buildPowerGraphWidget(Integer widgetId, DBSystem system, WidgetConfig widgetConfig, String TAG) {
        appContext.logInfo(TAG, "Generating a Widget21graphGenVCon");

        final RemoteViews rview;

        if (d_2.r(widgetConfig.getWidgetMode(), 8)) {
            rview = new RemoteViews(appContext.getPackageName(), R.layout.widget21graph);
        } else {
            rview = new RemoteViews(appContext.getPackageName(), R.layout.widget21graph2);
        }

        DecimalFormat df = new DecimalFormat("0.0");
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        rview.setTextViewText(R.id.lblSystemName, system.getDisplayName());
        rview.setTextViewText(R.id.txtTime, sf.format(Calendar.getInstance().getTime()));
        rview.setTextViewText(R.id.txtValue, "0");
        // Only the two-value layout gets a txtValue2 placeholder.
        if (d_2.r(widgetConfig.getWidgetMode(), 10)) {
            rview.setTextViewText(R.id.txtValue2, "0");
        }

        List<IntradayRecord> intradays = new ArrayList<>();
        Date nxtDate;

        try {

            nxtDate = Calendar.getInstance().getTime();

            DailyEnergy dailyData = new DailyEnergy(system, nxtDate, false);
            if (dailyData.getFetchTime() != null) {

                if (d_2.r(widgetConfig.getWidgetMode(), 8)) {
                    // The net value is generated minus consumed, divided by 1000 and shown with
                    // one decimal. Example: 12500 generated and 8300 consumed give 4200, shown as
                    // "4.2" in the generation colour; swapped, they give "-4.2" in the consumption
                    // colour.
                    long diff = dailyData.getGenerated() - dailyData.getConsumption();
                    String netWattsText = df.format(diff / 1000f);
                    rview.setTextViewText(R.id.txtValue, netWattsText);
                    rview.setTextColor(R.id.txtValue, widgetConfig.getColourGeneration());
                    if ((dailyData.getGenerated() - dailyData.getConsumption()) < 0) {
                        rview.setTextColor(R.id.txtValue, widgetConfig.getColourConsumption());
                    }
                } else {
                    rview.setTextViewText(R.id.txtValue, String.valueOf(dailyData.formatGenerated(df)));
                    rview.setTextColor(R.id.txtValue, widgetConfig.getColourInstant());
                    rview.setTextViewText(R.id.txtValue2, String.valueOf(dailyData.formatConsumption(df)));
                    rview.setTextColor(R.id.txtValue2, widgetConfig.getColourAverage());
                }
            }

            // This call sits outside the fetch-time check, so records are charted here even when
            // getFetchTime is null, unlike in the other graph builders.
            intradays = dailyData.filterIntradays(5);

            if (intradays.size() > 0) {
                rview.setTextViewText(R.id.txtGraphTimeFirst, intradays.get(0).getDate().toString("HH:mm"));
                rview.setTextViewText(R.id.txtGraphTimeLast, intradays.get(intradays.size() - 1).getDate().toString("HH:mm"));
            }

        } catch (Exception ex) {
            appContext.logError(TAG, "Could not populate data", ex);
        }

        XYPlot mySinglePlot = new XYPlot(appContext, "Power", Plot.RenderMode.USE_MAIN_THREAD);
        XYPlot multiPlot = new XYPlot(appContext, "Energy", Plot.RenderMode.USE_MAIN_THREAD);

        configurePlots(mySinglePlot, multiPlot, widgetConfig);

        // Read outside the try; these maxima set the upper bounds of both charts.
        ContentValues maxStats = system.getMaxValues();

        ChartSeries seriesConsumption;

        // Systems that use instant power chart the instant series and others the average series;
        // generation below makes the same choice.
        if (system.usesInstantPower()) {
            seriesConsumption = new ChartSeries("consumeInstant", null);
        } else {
            seriesConsumption = new ChartSeries("consumeAverage", null);
        }

        seriesConsumption.setData(intradays);

        // The same colour is used for the line and the fill, with no vertex or label paint.
        LineAndPointFormatter consumptionFormatter = new LineAndPointFormatter(widgetConfig.getColourConsumption(), null, widgetConfig.getColourConsumption(), null);

        // Fill alpha 50 out of 255 keeps the two overlapping areas translucent, so the generation
        // area drawn second does not hide consumption.
        Paint consumptionPaint = consumptionFormatter.getFillPaint();
        consumptionPaint.setAlpha(50);

        Paint consumptionLinePaint = consumptionFormatter.getLinePaint();
        consumptionLinePaint.setStrokeWidth(2.0f);

        consumptionFormatter.setLinePaint(consumptionLinePaint);

        mySinglePlot.addSeries(seriesConsumption, consumptionFormatter);

        long rangeMaxConsumption = maxStats.getAsLong("maxDayConsumptionAverage");
        if ((seriesConsumption.size() > 0) && appContext.prefs.getBoolean("prefGraphing_YAxisBest", true)) {
            mySinglePlot.setRangeBoundaries(0, BoundaryMode.FIXED, rangeMaxConsumption, BoundaryMode.FIXED);
        }

        // Add Generation Instant/Average Series

        ChartSeries seriesGeneration;

        if (system.usesInstantPower()) {
            seriesGeneration = new ChartSeries("generateInstant", null);
        } else {
            seriesGeneration = new ChartSeries("generateAverage", null);
        }

        seriesGeneration.setData(intradays);

        LineAndPointFormatter generationFormatterArea2 = new LineAndPointFormatter(widgetConfig.getColourGeneration(), null, widgetConfig.getColourGeneration(), null);

        Paint generationPaint = generationFormatterArea2.getFillPaint();
        generationPaint.setAlpha(50);

        Paint generationLinePaint = generationFormatterArea2.getLinePaint();
        generationLinePaint.setStrokeWidth(2.0f);

        generationFormatterArea2.setLinePaint(generationLinePaint);

        mySinglePlot.addSeries(seriesGeneration, generationFormatterArea2);

        // Bounds are set in two steps: the consumption maximum first, then the generation maximum
        // if it is larger. Example: a consumption max of 3000 and a generation max of 5000 give an
        // axis from 0 to 5000; with 6000 and 5000 the axis stays at 6000.
        if ((seriesGeneration.size() > 0) && appContext.prefs.getBoolean("prefGraphing_YAxisBest", true) && (rangeMaxConsumption < maxStats.getAsLong("maxDayGenerationAverage"))) {
            mySinglePlot.setRangeBoundaries(0, BoundaryMode.FIXED, maxStats.getAsLong("maxDayGenerationAverage"), BoundaryMode.FIXED);
        }

        // Second series for Energy

        ChartSeries seriesEnergyConsumption = new ChartSeries("consumeTotal", null);

        seriesEnergyConsumption.setData(intradays);

        LineAndPointFormatter consumptionFormatterArea = new LineAndPointFormatter(widgetConfig.getColourAverage(), null, null, null);

        Paint consumptionAreaLine = consumptionFormatterArea.getLinePaint();
        consumptionAreaLine.setStrokeWidth(4.0f);
        consumptionFormatterArea.setLinePaint(consumptionAreaLine);

        multiPlot.addSeries(seriesEnergyConsumption, consumptionFormatterArea);

        long rangeMaxEnergyConsumption = maxStats.getAsLong("maxDayConsumptionEnergy");

        if ((seriesEnergyConsumption.size() > 0) && appContext.prefs.getBoolean("prefGraphing_YAxisBest", true)) {
            multiPlot.setRangeBoundaries(0, BoundaryMode.FIXED, rangeMaxEnergyConsumption, BoundaryMode.FIXED);
        }

        ChartSeries seriesEnergyGeneration = new ChartSeries("generateTotal", null);

        seriesEnergyGeneration.setData(intradays);

        LineAndPointFormatter generationFormatterArea = new LineAndPointFormatter(widgetConfig.getColourInstant(), null, null, null);

        Paint generationAreaLine = generationFormatterArea.getLinePaint();
        generationAreaLine.setStrokeWidth(4.0f);
        generationFormatterArea.setLinePaint(generationAreaLine);

        multiPlot.addSeries(seriesEnergyGeneration, generationFormatterArea);

        // The same two-step rule as above, using the daily energy maxima for the right chart.
        if ((seriesEnergyGeneration.size() > 0) && appContext.prefs.getBoolean("prefGraphing_YAxisBest", true) && (rangeMaxEnergyConsumption < maxStats.getAsLong("maxDayGenerationEnergy"))) {
            multiPlot.setRangeBoundaries(0, BoundaryMode.FIXED, maxStats.getAsLong("maxDayGenerationEnergy"), BoundaryMode.FIXED);
        }

        // The left image holds the power chart and the right image holds the energy chart.
        rview.setBitmap(R.id.imgView1L1, "setImageBitmap", mySinglePlot.getDrawingCache());
        rview.setBitmap(R.id.imgView2R1, "setImageBitmap", multiPlot.getDrawingCache());

        final Column myColumn;
        List<Row> rows = system.getScheme().getRows();
        // Scheme row 2 is this widget's tap target; a scheme with fewer than three rows throws up
        // to updateWidgets.
        Row row = rows.get(2);
        myColumn = new Column(row, ColumnType.INTRADAY);

        Intent startActivity = new Intent(appContext, SplashActivity.class);
        startActivity.putExtra("arg_widget_launch", true);
        startActivity.putExtra("arg_column_id", myColumn.getId());
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity.setData(Uri.parse(startActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rview.setOnClickPendingIntent(R.id.imgView1L1, pendingIntent);

        Bundle configBundle = new Bundle();
        configBundle.putString("WidgetId", String.valueOf(widgetId));

        Intent startConfigActivity = new Intent(appContext, WidgetEditConfig_Activity.class);
        startConfigActivity.putExtras(configBundle);
        startConfigActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startConfigActivity.setData(Uri.parse(startConfigActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingConfigIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rview.setOnClickPendingIntent(R.id.lblSystemName, pendingConfigIntent);

        return rview;
    }

    /**
     * Builds the 2x1 generation graph widget. It shows today's generation as text, bars of instant
     * or average generation on the left and a "generateTotal" line on the right. Upper bounds come
     * from "INTRA_GEN_AVE" and "INTRA_GEN_TOT" in the cached bundle when the best-axis preference
     * is true.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private RemoteViews buildGenerationGraphWidget(Integer widgetId, DBSystem system, WidgetConfig widgetConfig, String TAG) {
        appContext.logInfo(TAG, "Generating a Widget21graphGeneration");

        final RemoteViews rview;
        rview = new RemoteViews(appContext.getPackageName(), R.layout.widget21graph);

        DecimalFormat df = new DecimalFormat("0.0");
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        rview.setTextViewText(R.id.lblSystemName, system.getDisplayName());
        rview.setTextViewText(R.id.txtTime, sf.format(Calendar.getInstance().getTime()));
        rview.setTextViewText(R.id.txtValue, "0");

        List<IntradayRecord> intradays = new ArrayList<>();
        Bundle rangevalues = new Bundle();

        Date nxtDate;
        try {
            nxtDate = Calendar.getInstance().getTime();

            DailyEnergy dailyData = new DailyEnergy(system, nxtDate, false);
            if (dailyData.getFetchTime() != null) {
                rview.setTextViewText(R.id.txtValue, String.valueOf(dailyData.formatGenerated(df)));
                rview.setTextColor(R.id.txtValue, widgetConfig.getColourInstant());

                // This builder filters with 2, where the consumption and power builders filter
                // with 5.
                intradays = dailyData.filterIntradays(2);

                if (intradays.size() > 0) {
                    rview.setTextViewText(R.id.txtGraphTimeFirst, intradays.get(0).getDate().toString("HH:mm"));
                    rview.setTextViewText(R.id.txtGraphTimeLast, intradays.get(intradays.size() - 1).getDate().toString("HH:mm"));
                }
            }

            if (appContext.prefs.getBoolean("prefGraphing_YAxisBest", true)) {
                rangevalues = appContext.getCachedBundle(system, system.getMinDate(), system.getMaxDate());
            } else {
                rangevalues = appContext.getCachedBundle(system, dailyData.getDay().toLocalDate(), dailyData.getDay().toLocalDate());
            }
        } catch (Exception ex) {
            appContext.logError(TAG, "Could not populate data", ex);
        }

        XYPlot mySinglePlot = new XYPlot(appContext, "Generation", Plot.RenderMode.USE_MAIN_THREAD);
        XYPlot multiPlot = new XYPlot(appContext, "Generation", Plot.RenderMode.USE_MAIN_THREAD);

        configurePlots(mySinglePlot, multiPlot, widgetConfig);

        ChartSeries seriesGeneration;

        if (system.usesInstantPower()) {
            seriesGeneration = new ChartSeries("generateInstant", null);
        } else {
            seriesGeneration = new ChartSeries("generateAverage", null);
        }

        seriesGeneration.setData(intradays);

        BarFormatter barFormatter1 = new BarFormatter(widgetConfig.getColourGeneration(), widgetConfig.getColourGeneration());
        mySinglePlot.addSeries(seriesGeneration, barFormatter1);

        // OVERLAID orientation here, where the consumption chart uses STACKED.
        mySinglePlot.getRenderer(BarRenderer.class).setBarOrientation(BarRenderer.BarOrientation.OVERLAID);
        mySinglePlot.getRenderer(BarRenderer.class).setBarGroupWidth(BarRenderer.BarGroupWidthMode.FIXED_GAP, 1.0f);

        if ((seriesGeneration.size() > 0) && appContext.prefs.getBoolean("prefGraphing_YAxisBest", true)) {
            mySinglePlot.setRangeBoundaries(0, BoundaryMode.FIXED, rangevalues.getDouble("INTRA_GEN_AVE"), BoundaryMode.FIXED);
        }

        // Multi-plot

        ChartSeries seriesGenerationTot = new ChartSeries("generateTotal", null);

        seriesGenerationTot.setData(intradays);

        LineAndPointFormatter generationFormatterArea = new LineAndPointFormatter(widgetConfig.getColourInstant(), null, null, null);

        Paint generationAreaLine = generationFormatterArea.getLinePaint();
        generationAreaLine.setStrokeWidth(4.0f);
        generationFormatterArea.setLinePaint(generationAreaLine);

        multiPlot.addSeries(seriesGenerationTot, generationFormatterArea);

        if ((seriesGenerationTot.size() > 0) && appContext.prefs.getBoolean("prefGraphing_YAxisBest", true)) {
            multiPlot.setRangeBoundaries(0, BoundaryMode.FIXED, rangevalues.getDouble("INTRA_GEN_TOT"), BoundaryMode.FIXED);
        }
        // Each setBitmap targets its own view, so the order of these two calls does not matter.
        rview.setBitmap(R.id.imgView2R1, "setImageBitmap", multiPlot.getDrawingCache());

        rview.setBitmap(R.id.imgView1L1, "setImageBitmap", mySinglePlot.getDrawingCache());

        final Column myColumn;
        List<Row> rows = system.getScheme().getRows();
        // Scheme row 0 is this widget's tap target.
        Row row = rows.get(0);
        myColumn = new Column(row, ColumnType.INTRADAY);

        Intent startActivity = new Intent(appContext, SplashActivity.class);
        startActivity.putExtra("arg_widget_launch", true);
        startActivity.putExtra("arg_column_id", myColumn.getId());
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity.setData(Uri.parse(startActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rview.setOnClickPendingIntent(R.id.imgView1L1, pendingIntent);

        Bundle configBundle = new Bundle();
        configBundle.putString("WidgetId", String.valueOf(widgetId));

        Intent startConfigActivity = new Intent(appContext, WidgetEditConfig_Activity.class);
        startConfigActivity.putExtras(configBundle);
        startConfigActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startConfigActivity.setData(Uri.parse(startConfigActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingConfigIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rview.setOnClickPendingIntent(R.id.lblSystemName, pendingConfigIntent);

        return rview;
    }

    /**
     * Builds the 2x1 progress widget by drawing on a Canvas bitmap of the configured graph size.
     * The drawing is a horizontal bar sized progressValue over yMax, a par marker above the bar at
     * IxlaViaTotal and a target marker below it at calculatedTotal, each labelled with a value in
     * Wh. The period name is drawn rotated at the left and the progress value in the centre. The
     * period and the three numbers depend on the widget type and mode; if loading throws, the view
     * is returned with only the system name and no bitmap or tap targets.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private RemoteViews buildProgressWidget(Integer widgetId, DBSystem system, WidgetConfig widgetConfig, String TAG) {
        appContext.logInfo(TAG, "Generating a Widget21progress");

        // SiNumberFormat formats all three numbers; "Wh" is appended to the par and target values
        // only.
        Format format = new SiNumberFormat();

        final RemoteViews rview;
        rview = new RemoteViews(appContext.getPackageName(), R.layout.widget21progress);

        Bitmap bitmap = Bitmap.createBitmap(widgetConfig.getGraphWidth(), widgetConfig.getGraphHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setColor(Color.GREEN);

        rview.setTextViewText(R.id.lblSystemName, system.getDisplayName());

        // One DateTime taken now drives every period lookup below, so all the values refer to the
        // same instant.
        DateTime dateTime = new DateTime();

        // default values when neither the widget type nor the mode supplies data
        String LABEL_period = "Period";
        float progressValue = 420.0f;
        float IxlaViaTotal = 245.0f;
        float calculatedTotal = 390.0f;

        try {
            // Type values other than 2, 3 and 4 keep the defaults above. Within a case, a mode
            // that matches neither check also keeps them.
            switch (d_2.s(widgetConfig.getWidgetType())) {
                case 2:

                    // Joda's getAsText with a null locale uses the default locale, giving the
                    // weekday's full name; the month case does the same.
                    LABEL_period = dateTime.dayOfWeek().getAsText(null);
                    Date nxtDate = dateTime.toDate();
                    DailyEnergy dailyData = new DailyEnergy(system, nxtDate, false);

                    if (d_2.r(widgetConfig.getWidgetMode(), 2)) {
                        calculatedTotal = system.getAverageEnergy(dateTime);
                        IxlaViaTotal = system.getEstimateTotalWatts(dateTime);
                        progressValue = dailyData.getGenerated();
                    }

                    if (d_2.r(widgetConfig.getWidgetMode(), 5)) {
                        calculatedTotal = system.getAverageDailyEnergy(dateTime);
                        IxlaViaTotal = system.getEstimateEnergy(dateTime);
                        progressValue = dailyData.getConsumption();
                    }
                    break;

                case 3:

                    LABEL_period = dateTime.monthOfYear().getAsText(null);
                    EnergyPeriodStats monthData = new EnergyPeriodStats(system, dateTime.toDate(), 2);

                    if (d_2.r(widgetConfig.getWidgetMode(), 2)) {
                        calculatedTotal = system.getMonthEnergy(dateTime);
                        IxlaViaTotal = system.getEstimate(dateTime);
                        progressValue = monthData.energyGenerated;
                    }
                    if (d_2.r(widgetConfig.getWidgetMode(), 5)) {
                        calculatedTotal = system.getDayEnergy(dateTime);
                        IxlaViaTotal = system.getEstimatedTotal(dateTime);
                        progressValue = monthData.energyConsumed;
                    }
                    break;

                case 4:
                    LABEL_period = Integer.toString(dateTime.year().get());

                    EnergyPeriodStats periodData = new EnergyPeriodStats(system, dateTime.toDate(), 3);

                    if (d_2.r(widgetConfig.getWidgetMode(), 2)) {
                        calculatedTotal = system.getFirstHalfYearTotal();
                        // Example for April: the month is 4, so the loop runs i = 3, 2, 1 and adds
                        // the estimates at the last days of January, February and March to April's
                        // own value, a sum over four months.
                        long estimateTotal = system.getEstimate(dateTime);
                        // Starts from the current value and adds one term per earlier i. When getMonthOfYear()
                        // is 1 the loop adds nothing.
                        for (int i = dateTime.getMonthOfYear() - 1; i > 0; i--) {
                            estimateTotal += system.getEstimate(dateTime.minusMonths(i).dayOfMonth().withMaximumValue());
                        }
                        progressValue = periodData.energyGenerated;
                        IxlaViaTotal = estimateTotal;
                    }

                    if (d_2.r(widgetConfig.getWidgetMode(), 5)) {
                        calculatedTotal = system.getNextYearEnergy();
                        long estimateTotal = system.getEstimatedTotal(dateTime);
                        // The same month-by-month summation as above, using getEstimatedTotal.
                        for (int i = dateTime.getMonthOfYear() - 1; i > 0; i--) {
                            estimateTotal += system.getEstimatedTotal(dateTime.minusMonths(i).dayOfMonth().withMaximumValue());
                        }
                        progressValue = periodData.energyConsumed;
                        IxlaViaTotal = estimateTotal;
                    }

                    break;
            }
        } catch (Exception ex) {
            appContext.logError(TAG, "Could not populate data", ex);
            // The early return skips the drawing and both tap targets, so the widget shows only
            // the system name.
            return rview;
        }

        // Leaves 5% headroom above the larger of target and progress so the bar stops short of the
        // right edge. IxlaViaTotal is not considered. Example: a target of 390 and progress of
        // 420 give yMax 441, so the bar fills 420 / 441, about 95% of graphWidth.
        float yMax = calculatedTotal * 1.05f;
        if (progressValue > calculatedTotal) {
            yMax = progressValue * 1.05f;
        }
        // With no target and no progress the scale falls back to 1, so the bar and markers sit at
        // graphLeft.
        if (yMax == 0.0f) {
            yMax = 1.0f;
        }

        //period label paint and bounds
        Paint targetPaint = new Paint();
        Rect boundsPeriod = new Rect();
        targetPaint.setTextSize(appContext.getResources().getDimensionPixelSize(R.dimen.widget_periodText_textSize));
        targetPaint.getTextBounds(LABEL_period, 0, LABEL_period.length(), boundsPeriod);

        targetPaint.setColor(Color.WHITE);
        targetPaint.setTypeface(Typeface.DEFAULT_BOLD);

        Paint progressPaint = new Paint();
        int i_UI_SystemType = d_2.s(widgetConfig.getWidgetMode());
        switch (i_UI_SystemType) {

            case 1:
                progressPaint.setColor(widgetConfig.getColourGeneration());
                break;
            case 4:
                progressPaint.setColor(widgetConfig.getColourConsumption());
                break;
            default:
                progressPaint.setColor(Color.WHITE);
                break;
        }


        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.LTGRAY);
        borderPaint.setStrokeWidth(appContext.getResources().getDimensionPixelSize(R.dimen.widget_barBoarder_lineWidth));

        String LABEL_par = appContext.getString(R.string.par);
        Rect boundsParText = new Rect();
        Paint parText = new Paint();
        parText.setTextSize(appContext.getResources().getDimensionPixelSize(R.dimen.widget_parText_textSize));
        parText.getTextBounds(LABEL_par, 0, LABEL_par.length(), boundsParText);
        parText.setColor(widgetConfig.getColourInstant());
        parText.setTypeface(Typeface.DEFAULT_BOLD);

        String valuePar = format.format(IxlaViaTotal) + "Wh";
        Rect boundsParValue = new Rect();
        Paint parValue = new Paint();
        parValue.setTextSize(appContext.getResources().getDimensionPixelSize(R.dimen.widget_parWattsText_textSize));
        parValue.getTextBounds(valuePar, 0, valuePar.length(), boundsParValue);
        parValue.setColor(parText.getColor());


        String LABEL_target = appContext.getString(R.string.target);
        Rect boundsTargetText = new Rect();
        Paint targetText = new Paint();
        targetText.setTextSize(appContext.getResources().getDimensionPixelSize(R.dimen.widget_targetText_textSize));
        targetText.getTextBounds(LABEL_target, 0, LABEL_target.length(), boundsTargetText);
        targetText.setColor(widgetConfig.getColourAverage());
        targetText.setTypeface(Typeface.DEFAULT_BOLD);

        // calculatedTotal labels the target marker, while IxlaViaTotal labels the par marker.
        String valueTarget = format.format(calculatedTotal) + "Wh";
        Rect boundsTargetValue = new Rect();
        Paint targetValue = new Paint();
        targetValue.setTextSize(appContext.getResources().getDimensionPixelSize(R.dimen.widget_targetWattsText_textSize));
        targetValue.getTextBounds(valueTarget, 0, valueTarget.length(), boundsTargetValue);
        targetValue.setColor(targetText.getColor());

        Paint parLine = new Paint();
        parLine.setColor(parText.getColor());
        parLine.setStrokeWidth(appContext.getResources().getDimensionPixelSize(R.dimen.widget_parLine_lineWidth));

        Paint targetLine = new Paint();
        targetLine.setColor(targetText.getColor());
        targetLine.setStrokeWidth(appContext.getResources().getDimensionPixelSize(R.dimen.widget_targetLine_lineWidth));

        // The progress value gets no unit suffix, unlike the par and target values.
        String valueProgress = format.format(progressValue);
        Rect boundsValue = new Rect();
        Paint progressText = new Paint();
        progressText.setTextSize(appContext.getResources().getDimensionPixelSize(R.dimen.widget_progressWattsText_textSize));
        progressText.getTextBounds(valueProgress, 0, valueProgress.length(), boundsValue);
        progressText.setColor(Color.LTGRAY);
        progressText.setTypeface(Typeface.DEFAULT_BOLD);

        //height of a single character, used as a spacing unit
        Rect boundsUnit = new Rect();
        Paint unit = new Paint();
        unit.setTextSize(appContext.getResources().getDimensionPixelSize(R.dimen.widget_periodText_textSize));
        unit.getTextBounds("a", 0, 1, boundsUnit);

        // Example: a 300 by 100 bitmap with a unit height of 10 gives graphTop 25, graphBottom 75,
        // graphLeft 25, graphRight 297.5 and graphWidth 272.5. The bar fills the middle half
        // vertically, and the left 25 pixels hold the rotated period label.
        float graphTop = canvas.getHeight() / 4.0f;         //top edge of the graph on the page
        float graphBottom = canvas.getHeight() - graphTop;  //bottom edge of the graph on the page
        float graphLeft = (float) boundsUnit.height() * 2.5f;         //left edge of the graph on the page
        float graphRight = canvas.getWidth() - boundsUnit.height() / 4.0f;        //right edge of the graph on the page
        float graphWidth = graphRight - graphLeft;

        //progress calculations
        float progressWidth = (progressValue / yMax) * graphWidth;
        // Continuing the example, a progress of 420 over a yMax of 441 fills about 259.5 of the
        // 272.5 pixels from graphLeft.
        float progressLeft = graphLeft;
        float progressRight = progressLeft + progressWidth;
        float progressTop = graphTop;
        float progressBottom = graphBottom;
        // This is the middle of the whole graph, not of the filled bar, so the value text stays
        // centred however far the bar reaches.
        float progressCenterX = progressLeft + (graphWidth / 2.0f);
        float progressCenterY = progressTop + ((graphBottom - graphTop) / 2.0f);

        //period calculations
        float periodTop = progressTop;
        float periodBottom = progressBottom;
        // The period label's centre sits half its own height from the left edge. After the -90
        // degree rotation its height runs horizontally, so the text fits in the margin left of
        // graphLeft.
        float periodLeft = (float) boundsPeriod.height() / 2.0f;
        float periodCenterX = periodLeft;
        float periodCenterY = (periodTop + (periodBottom - periodTop) / 2.0f);

        //par text calculations
        float parTextHeight = boundsUnit.height();
        // IxlaViaTotal is mapped onto the same scale as the bar. The clamps below keep the label
        // inside graphLeft to graphRight, but the par line drawn later uses the unclamped
        // position.
        float parTextCenterX = progressLeft + ((IxlaViaTotal / yMax) * graphWidth);  //converts the par value to number of pixels
        float parTextCenterY = progressTop - (boundsPeriod.height() / 3.0f) - parTextHeight;
        // Example: with graphRight at 297.5, a label 40 wide centred at 290 would end at 310, so
        // its centre moves to 277.5.
        if ((parTextCenterX + boundsParText.width() / 2.0f) > graphRight) {
            parTextCenterX = graphRight - boundsParText.width() / 2.0f;
        }
        if ((parTextCenterX - boundsParText.width() / 2.0f) < graphLeft) {
            parTextCenterX = graphLeft + boundsParText.width() / 2.0f;
        }
        // The value sits right of the label with a gap of half the value's height; if it would
        // pass graphRight, it is mirrored to the label's left with the same gap. Example: a label
        // centred at 277.5 and 40 wide, with a value 60 wide and 10 high, puts the value at 332.5.
        // Its right edge at 362.5 is past 297.5, so the value moves to 222.5.
        float parValueCenterX = parTextCenterX + boundsParText.width() / 2.0f + boundsParValue.width() / 2.0f + boundsParValue.height() / 2.0f;
        float parValueCenterY = parTextCenterY;
        if ((parValueCenterX + boundsParValue.width() / 2.0f) > graphRight) {
            parValueCenterX = parTextCenterX - boundsParText.width() / 2.0f - boundsParValue.width() / 2.0f - boundsParValue.height() / 2.0f;
        }

        //par anchor line calculations
        float parLineTopStartX = progressLeft + ((IxlaViaTotal / yMax) * graphWidth);
        // The par line runs from a third of the period label's height above the bar down to the
        // bar's vertical centre.
        float parLineTopStartY = progressTop - (boundsPeriod.height() / 3.0f);
        float parLineBottomEndX = parLineTopStartX;
        float parLineBottomEndY = progressCenterY;

        //target anchor line calculations
        float targetLineTopStartX = progressLeft + ((calculatedTotal / yMax) * graphWidth);   //converts the target value to number of pixels
        // The target line runs from the bar's centre down to a third of the period label's height
        // below the bar, mirroring the par line.
        float targetLineTopStartY = progressCenterY;
        float targetLineTopEndX = targetLineTopStartX;
        float targetLineTopEndY = progressBottom + (boundsPeriod.height() / 3.0f);

        //target text calculations
        float targetTextPointerCenterX = targetLineTopStartX;
        // The target label sits one unit height below the line's end and is clamped to the graph
        // like the par label.
        float targetTextPointerCenterY = targetLineTopEndY + boundsUnit.height();
        if ((targetTextPointerCenterX + boundsTargetText.width() / 2.0f) > graphRight) {
            targetTextPointerCenterX = graphRight - boundsTargetText.width() / 2.0f;
        }
        if ((targetTextPointerCenterX - boundsTargetText.width() / 2.0f) < graphLeft) {
            targetTextPointerCenterX = graphLeft + boundsTargetText.width() / 2.0f;
        }

        //target value calculations
        float targetValueCenterX = targetTextPointerCenterX + boundsTargetText.width() / 2.0f + boundsTargetValue.width() / 2.0f + boundsTargetValue.height() / 2.0f;
        float targetValueCenterY = targetTextPointerCenterY;
        // The same right-then-mirror rule as the par value.
        if ((targetValueCenterX + boundsTargetValue.width() / 2.0f) > graphRight) {
            targetValueCenterX = targetTextPointerCenterX - boundsTargetText.width() / 2.0f - boundsTargetValue.width() / 2.0f - boundsTargetValue.height() / 2.0f;
        }

        //******* draw the Progress Bar *******
        canvas.drawRect(progressLeft, progressTop, progressRight, progressBottom, progressPaint);

        //******* draw the graph outline *******
        float[] progressBarBorder = {  //format x0, y0, x1, y1
                progressLeft, progressTop,      //top left
                graphRight, progressTop,     //top right
                graphRight, progressTop, //top right
                graphRight, progressBottom,  //bottom right
                graphRight, progressBottom,  //bottom right
                progressLeft, progressBottom,   //bottom left
                progressLeft, progressBottom,   //bottom left
                progressLeft, progressTop       //top left
        };
        // The eight points form four segments: the top, right, bottom and left edges. They are
        // drawn after the bar, so the outline stays on top of it.
        canvas.drawLines(progressBarBorder, borderPaint);

        //******* draw the par line *******
        float[] parBarline = {  //format x0, y0, x1, y1
                parLineTopStartX, parLineTopStartY,     //top of par line
                parLineBottomEndX, parLineBottomEndY,   //bottom of par line
        };
        // Drawing order is the bar, outline, par line and labels, target line and labels, period,
        // then progress text; later items paint over earlier ones, so the bar never covers the
        // value text.
        canvas.drawLines(parBarline, parLine);

        //******* draw the par text box (above the par line) *******
        drawCenteredText(canvas, parText, LABEL_par, parTextCenterX, parTextCenterY);

        //******* draw the par value box (above the par line) *******
        drawCenteredText(canvas, parValue, valuePar, parValueCenterX, parValueCenterY);

        //******* draw the target anchor line *******
        float[] targetAnchorline = {  //format x0, y0, x1, y1
                targetLineTopStartX, targetLineTopStartY,   //top of target line
                targetLineTopEndX, targetLineTopEndY,   //bottom of target line
        };
        canvas.drawLines(targetAnchorline, targetLine);

        //******* draw the target text box (below the target line) *******
        drawCenteredText(canvas, targetText, LABEL_target, targetTextPointerCenterX, targetTextPointerCenterY);

        //******* draw the target value box (below the target line) *******
        drawCenteredText(canvas, targetValue, valueTarget, targetValueCenterX, targetValueCenterY);

        //******* draw the period text (left of graph) *******
        canvas.save();
        canvas.rotate(-90, periodCenterX, periodCenterY);    //make the period text vertical
        drawCenteredText(canvas, targetPaint, LABEL_period, periodCenterX, periodCenterY);
        // Restoring undoes the rotation, so the progress value below is drawn upright.
        canvas.restore();

        //******* draw the  Progress Value Text *******
        drawCenteredText(canvas, progressText, valueProgress, progressCenterX, progressCenterY);
        // The bitmap is sent inside the RemoteViews at 4 bytes per pixel for ARGB_8888; for
        // example, 300 by 100 pixels is 120,000 bytes.
        rview.setImageViewBitmap(R.id.imgView, bitmap);

        final Column myColumn;
        int systemScheme = 0;
        // A tap opens scheme row 1 for the mode checked with 5 and row 0 otherwise.
        if (d_2.r(widgetConfig.getWidgetMode(), 5)) {
            systemScheme = 1;
        }
        List<Row> rows = system.getScheme().getRows();
        Row row = rows.get(systemScheme);
        myColumn = new Column(row, ColumnType.INTRADAY);
        Intent startActivity = new Intent(appContext, SplashActivity.class);
        startActivity.putExtra("arg_widget_launch", true);
        startActivity.putExtra("arg_column_id", myColumn.getId());
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity.setData(Uri.parse(startActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The drawn progress image carries the app tap target.
        rview.setOnClickPendingIntent(R.id.imgView, pendingIntent);
        Bundle configBundle = new Bundle();
        configBundle.putString("WidgetId", String.valueOf(widgetId));
        Intent startConfigActivity = new Intent(appContext, WidgetEditConfig_Activity.class);
        startConfigActivity.putExtras(configBundle);
        startConfigActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startConfigActivity.setData(Uri.parse(startConfigActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingConfigIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rview.setOnClickPendingIntent(R.id.lblSystemName, pendingConfigIntent);
        return rview;

    }

    /**
     * Builds the 2x1 text widget with today's generation and consumption; consumption is blanked
     * when it is zero or less. The tap row comes from the mode: 0 by default, or 1 or 4 for modes
     * checked with 5 or 8, with the later check winning. Unlike the small widget, the row is
     * chosen from the mode even when no data loaded.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private RemoteViews buildLargeTextWidget(Integer widgetId, DBSystem system, WidgetConfig widgetConfig, String TAG) {
        appContext.logInfo(TAG, "Generating a Widget21text");

        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        DecimalFormat df = new DecimalFormat("0.0");

        final RemoteViews rview = new RemoteViews(appContext.getPackageName(), R.layout.widget21);
        rview.setTextViewText(R.id.lblSystemName, system.getDisplayName());
        rview.setTextViewText(R.id.txtTime, sf.format(Calendar.getInstance().getTime()));
        rview.setTextViewText(R.id.txtGeneration, "0");
        rview.setTextViewText(R.id.txtConsumption, "0");

        Date nxtDate;
        try {
            nxtDate = Calendar.getInstance().getTime();

            DailyEnergy dailyData = new DailyEnergy(system, nxtDate, false);
            if (dailyData.getFetchTime() != null) {
                rview.setTextViewText(R.id.txtTime, dailyData.getFetchTime().toString("HH:mm"));
                rview.setTextViewText(R.id.txtGeneration, String.valueOf(dailyData.formatGenerated(df)));
                rview.setTextColor(R.id.txtGeneration, widgetConfig.getColourInstant());

                // A consumption of zero or less clears the text instead of showing the "0"
                // placeholder.
                if (dailyData.getConsumption() > 0) {
                    rview.setTextViewText(R.id.txtConsumption, String.valueOf(dailyData.formatConsumption(df)));
                    rview.setTextColor(R.id.txtConsumption, widgetConfig.getColourAverage());
                } else {
                    rview.setTextViewText(R.id.txtConsumption, "");

                }
            }
        } catch (Exception ex) {
            appContext.logError(TAG, "Could not populate data", ex);
        }

        Row row;
        int intraday_tab = 0;
        // Sets 0 again, the same as the initial value.
        if (d_2.r(2, widgetConfig.getWidgetMode())) {
            intraday_tab = 0;
        }

        if (d_2.r(5, widgetConfig.getWidgetMode())) {
            intraday_tab = 1;
        }

        if (d_2.r(8, widgetConfig.getWidgetMode())) {
            intraday_tab = 4;
        }

        // Runs outside the try, so in the mode checked with 8 a scheme with fewer than five rows
        // throws up to updateWidgets, which logs it.
        row = system.getScheme().getRows().get(intraday_tab);
        final Column myColumn2 = new Column(row, ColumnType.INTRADAY);

        Intent startActivity = new Intent(appContext, SplashActivity.class);
        startActivity.putExtra("arg_widget_launch", true);
        startActivity.putExtra("arg_column_id", myColumn2.getId());
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity.setData(Uri.parse(startActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rview.setOnClickPendingIntent(R.id.llWidget, pendingIntent);

        Bundle configBundle = new Bundle();
        configBundle.putString("WidgetId", String.valueOf(widgetId));

        Intent startConfigActivity = new Intent(appContext, WidgetEditConfig_Activity.class);
        startConfigActivity.putExtras(configBundle);
        startConfigActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startConfigActivity.setData(Uri.parse(startConfigActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingConfigIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rview.setOnClickPendingIntent(R.id.lblSystemName, pendingConfigIntent);

        return rview;
    }

    /**
     * Builds the prompt shown without pro widgets: a 2x1 or 1x1 subscribe layout carrying the
     * system name. Tapping the message opens the pro-widgets billing screen, and tapping the name
     * opens the config screen, so the widget can still be reconfigured.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private RemoteViews buildSubscribeWidget(Integer widgetId, DBSystem system, WidgetConfig widgetConfig, String TAG) {
        appContext.logInfo(TAG, "Subscribe");

        final RemoteViews rview;

        if ("2x1".equals(widgetConfig.getWidgetSize())) {
            rview = new RemoteViews(appContext.getPackageName(), R.layout.widget21prowidgetsubscribe);
        } else {
            rview = new RemoteViews(appContext.getPackageName(), R.layout.widget11prowidgetsubscribe);
        }

        rview.setTextViewText(R.id.lblSystemName, system.getDisplayName());

        Intent startActivity = new Intent(appContext, BillingItemActivity_ProWidgets.class);
        // No extras are added, so every widget's billing intent is equal and all of them share one
        // PendingIntent.
        startActivity.setData(Uri.parse(startActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(appContext, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rview.setOnClickPendingIntent(R.id.lblMessage, pendingIntent);

        Bundle configBundle = new Bundle();
        configBundle.putString("WidgetId", String.valueOf(widgetId));

        Intent startConfigActivity = new Intent(appContext, WidgetEditConfig_Activity.class);
        startConfigActivity.putExtras(configBundle);
        startConfigActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startConfigActivity.setData(Uri.parse(startConfigActivity.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingConfigIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingConfigIntent = PendingIntent.getActivity(appContext, 0, startConfigActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        rview.setOnClickPendingIntent(R.id.lblSystemName, pendingConfigIntent);

        return rview;
    }

}
