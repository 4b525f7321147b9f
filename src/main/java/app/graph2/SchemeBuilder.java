/*
 * Builds the default chart layout of a built-in scheme for one system, and migrates existing
 * schemes and dashboard items to that layout. rebuildDefaultScheme adds rows in a fixed order:
 * generation first, then the consumption, import/export, import/export value and instant rows when
 * the system has consumption data, and extended values last. Each row gets intraday, daily and
 * day-group columns whose axes hold configured series, and the system's flags decide which columns
 * and series are created. updateSystemSchemes records the dash items that sit on built-in schemes
 * and deletes dash items, then clears every built-in scheme and rebuilds it for its first system
 * through rebuildDefaultScheme. It then stores scheme version 144 in preferences, re-creates the
 * recorded items by row name and posts a refresh event. The only state the two methods share is
 * the AppDatabase handed to the constructor.
 */
package app.graph2;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.byo.ByoScheme;
import app.byo.Column;
import app.byo.ColumnType;
import app.byo.Axis;
import app.byo.AxisHelper;
import app.byo.Row;
import app.byo.Series;
import app.byo.SeriesType;
import app.energy.AppDatabase;
import app.energy.DBSystem;
import app.energy.DashItem;
import event.RefreshAllEvent;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds no state beyond the database handle, so one instance can run both methods in turn. Every
 * attribute of a column, axis or series is written through a string key such as "factor",
 * "listColumn" or "rendererType", so a misspelt key here is not caught by the compiler.
 */
public class SchemeBuilder
{
	/**
	 * Log tag for the info messages of both methods. getSimpleName gives the class name without
	 * its package.
	 */
	private final String tag = SchemeBuilder.class.getSimpleName();
	/**
	 * Used for colour lookups through its context, for the cursors over dash items and schemes,
	 * for the raw SQLite handle that deletes dash items, and for reaching the scheme store and
	 * stats cache that find schemes by id.
	 */
	private final AppDatabase database;


    /**
     * Only keeps the handle. Nothing is opened or read until one of the methods runs.
     */
    public SchemeBuilder( AppDatabase database )
	{
		this.database   = database;
	}


    /**
     * Only creates and sets objects and deletes nothing, so updateSystemSchemes deletes the
     * scheme's rows before calling it. isNoLiveData drops the intraday columns of every row except
     * the instant row. isNoConsumptionData switches the generation daily and day-group columns to
     * generation-only series and skips every row between generation and extended values. Strings
     * are read through newScheme's database context, while named colours are resolved through this
     * builder's database.
     */
    public void rebuildDefaultScheme( ByoScheme newScheme, DBSystem newSystem )
    {
        // getDisplayName is the first call made on newSystem, so a null system fails at this log
        // line before any row has been created.
        Log.i( tag, "Rebuilding System Scheme Default... " + newSystem.getDisplayName() );

        // These locals are only handles. Each is reassigned many times below, and after a
        // reassignment the earlier object is not used again in this method. The variable names say
        // nothing about position: for example, axis4 ends up holding axis 3 of the consumption and
        // import/export columns.
        Row row;
        Column column;
        Axis axis;
        Axis axis1;
        Axis axis3;
        Axis axis4;
        Axis axis5;
        Series series;
        Series series1;
        Series series2;
        Series series3;
        Series series4;
        Series series5;
        Series series8;
        Series series9;

        // The generation row is created with second argument 1, and the later rows pass 2, 3 and
        // 5. Its name comes from a string resource read through the scheme's database context, so
        // it follows the device language, and updateSystemSchemes later matches dash items to rows
        // by exactly this name.
        row = newScheme.newRow( newScheme.getDb().getContext().getString( R.string.generation ), 1 );
        // Systems flagged as having no live data get no intraday generation column at all,
        // including its temperature and insolation series. The daily and day-group columns below
        // are built in both cases.
        if ( ! newSystem.isNoLiveData() ) {
            column = row.createColumn( ColumnType.INTRADAY );
            // intradayTimeRangeType is set on this column only. None of the other intraday columns
            // built in this method sets it.
            column.setIntValue( "intradayTimeRangeType", 2 );
            // This explicit save follows the one column-level setting in the method. No other
            // column created here gets a save call straight after creation.
            column.save();

            // Every column's first axis is created with 1, and secondary axes with 3. This
            // generation intraday column is the only one that also gets an axis created with 4,
            // which holds the temperature pair.
            axis = column.createAxis( 1 );
            axis.setIntValue( "barRendererStyle", 2 );
            axis.setValue( "labelFormat", "0" );
            // The watts label on this intraday axis is a localised resource, while the secondary
            // axes below pass the literal "Wh" and "degrees".
            axis.setValue( "rangelabel", newScheme.getDb().getContext().getString( R.string.watts ) );
            // Axes whose labels are written with two setValue calls are saved explicitly like
            // this. Axes labelled through AxisHelper.setLabels have no save call after them in
            // this method.
            axis.save();

            // The first series on the watts axis. It gets rendererType 1 and no line, point or
            // fill settings. The Total, Days and Debit series that use rendererType 1 follow the
            // same shape.
            series = axis.createSeries( "Power" );
            series.setIntValue( "factor", 1 );
            series.setIntValue( "period_shift", 0 );
            // The system row id is written as a long under "system_rowid". The later series pass
            // newSystem to ColumnMapper.applyValueAndName with the same key instead.
            series.setLongValue( "system_rowid", newSystem.getRowId() );
            // usesInstantPower only chooses between INTRA_GEN_INST and INTRA_GEN_AVE for this
            // series. Name, renderer and list settings are the same on both paths.
            if ( newSystem.usesInstantPower() ) {
                series.setSeriesType( "type", SeriesType.INTRA_GEN_INST );
            } else {
                series.setSeriesType( "type", SeriesType.INTRA_GEN_AVE );
            }
            series.setRendererType( "rendererType", 1 );
            // listColumn 2 puts Power first among this column's listed values. Used takes 3,
            // Export 4, Energy 5 and Temp 6, while the yesterday temperature series takes 0.
            ColumnConfigurer.applyValueAndText( series, "listColumn", 2, "listFormat", "w" );

            // Export and Used both use rendererType 3 with fillType 1 on the same axis.
            // rendererOrder 2 for Export and 1 for Used is the only renderer setting that tells
            // them apart, apart from colour.
            series1 = axis.createSeries( "Export" );
            series1.setIntValue( "factor", 1 );
            // ColumnMapper.applyValueAndName receives the "period_shift" key with 0, and newSystem
            // with the "system_rowid" key. These are the same two settings the Power series above
            // writes with separate setIntValue and setLongValue calls.
            ColumnMapper.applyValueAndName( series1, "period_shift", 0, newSystem, "system_rowid" );
            series1.setSeriesType( "type", SeriesType.INTRA_GEN_EXPORTED );
            series1.setRendererType( "rendererType", 3 );
            series1.setIntValue( "rendererOrder", 2 );
            series1.setIntValue( "lineType", 1 );
            series1.setIntValue( "pointType", 0 );
            series1.setIntValue( "fillType", 1 );
            // Named colours go through ColumnColorizer for the line and ColumnStyler for the fill,
            // both given the database so the colour resource can be looked up. ColumnStyler also
            // receives the "listColumn" key with this series' list position, here 4.
            ColumnColorizer.applyColor( database, R.color.LimeGreen, series1, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.LimeGreen, series1, "fillColour", "listColumn", 4 );

            // ColumnUpdater.updateColumn receives the Export series with the "listFormat" key and
            // "0", together with the axis and the name "Used", and its result is configured as the
            // next series. Export has no other listFormat call in this block, so this call is its
            // only listFormat setting.
            series2 = ColumnUpdater.updateColumn( series1, "listFormat", "0", axis, "Used" );
            series2.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.INTRA_GEN_USED );
            series2.setRendererType( "rendererType", 3 );
            series2.setIntValue( "rendererOrder", 1 );
            series2.setIntValue( "lineType", 1 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.LightGreen, series2, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.LightGreen, series2, "fillColour", "listColumn", 3 );
            // The last series of each updateColumn chain ends with its own listFormat and an
            // explicit save, as Used does here with "Wh".
            series2.setValue( "listFormat", "Wh" );
            series2.save();

            // Insolation shares the watts axis with Power, Export and Used. lineType 2 with no
            // fill sets it apart, and it is given no listColumn, so it has no list position in
            // this column.
            series3 = axis.createSeries( newScheme.getDb().getContext().getString( R.string.insolation) );
            series3.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
            series3.setSeriesType( "type", SeriesType.INTRA_INSOL_POWER );
            series3.setRendererType( "rendererType", 2 );
            series3.setIntValue( "lineType", 2 );
            series3.setIntValue( "pointType", 0 );
            series3.setIntValue( "fillType", 0 );
            // Framework colour ints like this are written straight into lineColour. Named colours go
            // through ColumnColorizer and the database's context instead.
            series3.setIntValue( "lineColour", Color.BLACK );
            series3.save();

            // Axis 3 carries three Wh series: the energy series, its yest_ partner shifted by one
            // period, and insolation energy.
            axis3 = column.createAxis( 3 );
            // AxisHelper.setLabels receives the same two keys, "labelFormat" and "rangelabel",
            // that axis 1 writes with two setValue calls, here with "0" and "Wh".
            AxisHelper.setLabels( axis3, "labelFormat", "0", "rangelabel", "Wh" );

            // ColumnBuilder.createColumn receives the scheme, a string resource id, the target
            // axis and the "factor" key with 1, and returns the new Series. The same settings are
            // reached elsewhere with axis.createSeries followed by setIntValue("factor", 1).
            series4 = ColumnBuilder.createColumn( newScheme, R.string.energy, axis3, "factor", 1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.INTRA_GEN_TOT );
            series4.setRendererType( "rendererType", 2 );
            series4.setIntValue( "lineType", 3 );
            series4.setIntValue( "pointType", 0 );
            series4.setIntValue( "fillType", 0 );
            series4.setIntValue( "lineColour", Color.BLUE );
            ColumnConfigurer.applyValueAndText( series4, "listColumn", 5, "listFormat", "w" );

            // Same series type as the energy series above, with period_shift 1 and lineType 1
            // instead of 0 and 3. Each yest_ and _30D_Ave_L_Yr series in this method is built this
            // way as the partner of a lineType 3 series with shift 0 on the same axis.
            series4 = ColumnBuilder.createColumn( newScheme, R.string.yest_, axis3, "factor", 1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 1, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.INTRA_GEN_TOT );
            series4.setRendererType( "rendererType", 2 );
            series4.setIntValue( "lineType", 1 );
            series4.setIntValue( "pointType", 0 );
            series4.setIntValue( "fillType", 0 );
            series4.setIntValue( "lineColour", Color.BLUE );
            series4.save();

            // The insolation resource names this series too, this time on the Wh axis with
            // INTRA_INSOL_ENERGY. Its lineType 2 and black line match the watts-axis insolation
            // series, so the two read alike across both axes.
            series4 = ColumnBuilder.createColumn( newScheme, R.string.insolation, axis3, "factor", 1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.INTRA_INSOL_ENERGY );
            series4.setRendererType( "rendererType", 2 );
            series4.setIntValue( "lineType", 2 );
            series4.setIntValue( "pointType", 0 );
            series4.setIntValue( "fillType", 0 );
            series4.setIntValue( "lineColour", Color.BLACK );
            series4.save();

            // Axis 4 holds the temperature pair. Its labelFormat "0.0" is the only one-decimal
            // format in this method; the money axes use "0.00" and all others use "0".
            axis4 = column.createAxis( 4 );
            AxisHelper.setLabels( axis4, "labelFormat", "0.0", "rangelabel", "degrees" );

            // The temperature series is drawn as an unfilled white line, and both temperature
            // series here use Color.WHITE.
            series4 = ColumnBuilder.createColumn( newScheme, R.string.temp, axis4, "factor", 1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.INTRA_TEMP );
            series4.setRendererType( "rendererType", 2 );
            series4.setIntValue( "lineType", 3 );
            series4.setIntValue( "pointType", 0 );
            series4.setIntValue( "fillType", 0 );
            // listColumn 6 and listFormat are set directly here, followed by an explicit save,
            // rather than through ColumnConfigurer.
            series4.setIntValue( "lineColour", Color.WHITE );
            series4.setIntValue( "listColumn", 6 );
            series4.setValue( "listFormat", "0" );
            series4.save();

            // The name is the temp and yest_ resources joined by one space and built by hand,
            // because ColumnBuilder.createColumn takes a single resource id.
            series4 = axis4.createSeries( newScheme.getDb().getContext().getString( R.string.temp) + " " + newScheme.getDb().getContext().getString( R.string.yest_ ) );
            series4.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 1, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.INTRA_TEMP );
            series4.setRendererType( "rendererType", 2 );
            series4.setIntValue( "lineType", 1 );
            series4.setIntValue( "pointType", 0 );
            series4.setIntValue( "fillType", 0 );
            series4.setIntValue( "lineColour", Color.WHITE );
            // listColumn 0 breaks the 2-to-6 sequence used by the other series of this column.
            ColumnConfigurer.applyValueAndText( series4, "listColumn", 0, "listFormat", "0" );
        }

        // Generation always gets a daily column, even without live data or consumption data. Its
        // axis 1 uses barRendererStyle 2, as do the generation and consumption daily and day-group
        // first axes; the import/export rows use 1.
        column = row.createColumn( ColumnType.DAILY );
        axis = column.createAxis( 1 );
        axis.setIntValue( "barRendererStyle", 2 );
        AxisHelper.setLabels( axis, "labelFormat", "0", "rangelabel", "Wh" );
        // Without consumption data, Total becomes a filled rendererType 3 series, and both 30-day
        // averages share axis 1 with it. With consumption data, Total is rendererType 1 next to
        // filled Export and Used series, and the averages and an estimate move to a separate axis
        // 3.
        if ( newSystem.isNoConsumptionData() ) {
            series = axis.createSeries( "Total" );
            series.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
            series.setSeriesType( "type", SeriesType.DAILY_GEN_TOT );
            series.setRendererType( "rendererType", 3 );
            series.setIntValue( "lineType", 1 );
            series.setIntValue( "pointType", 0 );
            series.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.LimeGreen, series, "lineColour" );
            // Total fills in lime green and takes list position 2. Its listFormat "Wh" is set on
            // its own on the next line, followed by an explicit save.
            ColumnStyler.applyColorAndLabel( database, R.color.LimeGreen, series, "fillColour", "listColumn", 2 );
            series.setValue( "listFormat", "Wh" );
            series.save();

            // Named from the _30d_avg resource. In this branch it sits on the same Wh axis as
            // Total, as a blue lineType 3 series listed at 3.
            series1 = axis.createSeries( newScheme.getDb().getContext().getString( R.string._30d_avg) );
            series1.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series1, "period_shift", 0, newSystem, "system_rowid" );
            series1.setSeriesType( "type", SeriesType.DAILY_GEN_30D_AVE );
            series1.setRendererType( "rendererType", 2 );
            series1.setIntValue( "lineType", 3 );
            series1.setIntValue( "pointType", 0 );
            series1.setIntValue( "fillType", 0 );
            series1.setIntValue( "lineColour", Color.BLUE );
            ColumnConfigurer.applyValueAndText( series1, "listColumn", 3, "listFormat", "Wh" );

            // Shift 1 with the _30D_Ave_L_Yr name makes this the partner of the series above,
            // listed at 4.
            series2 = ColumnBuilder.createColumn( newScheme, R.string._30D_Ave_L_Yr, axis, "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 1, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.DAILY_GEN_30D_AVE );
            series2.setRendererType( "rendererType", 2 );
            series2.setIntValue( "lineType", 1 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 0 );
            series2.setIntValue( "lineColour", Color.BLUE );
            ColumnConfigurer.applyValueAndText( series2, "listColumn", 4, "listFormat", "Wh" );
        } else {
            // Same DAILY_GEN_TOT type as in the other branch, but drawn as rendererType 1, listed
            // at 2 through ColumnConfigurer and without line or fill settings.
            series = axis.createSeries( "Total" );
            series.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
            series.setSeriesType( "type", SeriesType.DAILY_GEN_TOT );
            series.setRendererType( "rendererType", 1 );
            ColumnConfigurer.applyValueAndText( series, "listColumn", 2, "listFormat", "Wh" );

            // Export opens a two-step updateColumn chain. It is given rendererOrder 2 and
            // listColumn 3, and Used gets 1 and 4, which is the reverse of the intraday generation
            // column's list positions.
            series2 = axis.createSeries( "Export" );
            series2.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.DAILY_EXP_TOT );
            series2.setRendererType( "rendererType", 3 );
            series2.setIntValue( "rendererOrder", 2 );
            series2.setIntValue( "lineType", 1 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.LimeGreen, series2, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.LimeGreen, series2, "fillColour", "listColumn", 3 );

            // This chain passes "Wh" with Export, where the intraday chain above passes "0".
            series3 = ColumnUpdater.updateColumn( series2, "listFormat", "Wh", axis, "Used" );
            series3.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
            series3.setSeriesType( "type", SeriesType.DAILY_GEN_USED );
            series3.setRendererType( "rendererType", 3 );
            series3.setIntValue( "rendererOrder", 1 );
            series3.setIntValue( "lineType", 1 );
            series3.setIntValue( "pointType", 0 );
            series3.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.LightGreen, series3, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.LightGreen, series3, "fillColour", "listColumn", 4 );
            series3.setValue( "listFormat", "Wh" );
            series3.save();

            // The averages and estimate of the consumption-capable branch get their own axis 3,
            // with barRendererStyle 1 instead of axis 1's 2.
            axis1 = column.createAxis( 3 );
            axis1.setIntValue( "barRendererStyle", 1 );
            AxisHelper.setLabels( axis1, "labelFormat", "0", "rangelabel", "Wh" );
            // Named from the _30d_avg resource, on axis 3 here. This branch sets no listColumn on
            // it, unlike the generation-only branch.
            series3 = ColumnBuilder.createColumn( newScheme, R.string._30d_avg, axis1, "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
            series3.setSeriesType( "type", SeriesType.DAILY_GEN_30D_AVE );
            series3.setRendererType( "rendererType", 2 );
            series3.setIntValue( "lineType", 3 );
            series3.setIntValue( "pointType", 0 );
            series3.setIntValue( "fillType", 0 );
            series3.setIntValue( "lineColour", Color.BLUE );
            series3.save();

            series4 = ColumnBuilder.createColumn( newScheme, R.string._30D_Ave_L_Yr, axis1, "factor", 1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 1, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.DAILY_GEN_30D_AVE );
            series4.setRendererType( "rendererType", 2 );
            series4.setIntValue( "lineType", 1 );
            series4.setIntValue( "pointType", 0 );
            series4.setIntValue( "fillType", 0 );
            series4.setIntValue( "lineColour", Color.BLUE );
            series4.save();

            // The estimate is drawn as points only: lineType 0, pointType 1 and pointColour
            // instead of lineColour. The daily consumption estimate uses the same settings, while
            // the day-group estimates use pointType 3.
            series4 = ColumnBuilder.createColumn( newScheme, R.string.estimate, axis1, "factor", 1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.DAILY_GEN_ESTIMATE );
            series4.setRendererType( "rendererType", 2 );
            series4.setIntValue( "lineType", 0 );
            series4.setIntValue( "pointType", 1 );
            series4.setIntValue( "fillType", 0 );
            series4.setIntValue( "pointColour", Color.BLACK );
            series4.save();
        }

        // Always built. It follows the same two-branch shape as the daily column, with DGROUP
        // series types instead of DAILY ones.
        column = row.createColumn( ColumnType.DAYGROUP );
        axis = column.createAxis( 1 );
        axis.setIntValue( "barRendererStyle", 2 );
        AxisHelper.setLabels( axis, "labelFormat", "0", "rangelabel", "Wh" );
        // Without consumption data, a filled Total on axis 1 is joined on axis 3 by high, avg, low
        // and days, listed at 3 to 6 through ColumnConfigurer.
        if ( newSystem.isNoConsumptionData() ) {
            series = axis.createSeries( "Total" );
            series.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
            series.setSeriesType( "type", SeriesType.DGROUP_GEN_TOTAL );
            series.setRendererType( "rendererType", 3 );
            series.setIntValue( "lineType", 1 );
            series.setIntValue( "pointType", 0 );
            series.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.LimeGreen, series, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.LimeGreen, series, "fillColour", "listColumn", 2 );
            series.setValue( "listFormat", "Wh" );
            series.save();

            axis1 = column.createAxis( 3 );
            AxisHelper.setLabels( axis1, "labelFormat", "0", "rangelabel", "Wh" );
            series1 = ColumnBuilder.createColumn( newScheme, R.string.high, axis1, "factor", 1 );
            ColumnMapper.applyValueAndName( series1, "period_shift", 0, newSystem, "system_rowid" );
            series1.setSeriesType( "type", SeriesType.DGROUP_GEN_HIGH );
            series1.setRendererType( "rendererType", 2 );
            series1.setIntValue( "lineType", 3 );
            series1.setIntValue( "pointType", 0 );
            series1.setIntValue( "fillType", 0 );
            series1.setIntValue( "lineColour", Color.BLUE );
            ColumnConfigurer.applyValueAndText( series1, "listColumn", 3, "listFormat", "Wh" );

            // avg is drawn in red here, and high in blue. The consumption day group below draws
            // its avg in green.
            series2 = ColumnBuilder.createColumn( newScheme, R.string.avg, axis1, "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.DGROUP_GEN_AVE );
            series2.setRendererType( "rendererType", 2 );
            series2.setIntValue( "lineType", 3 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 0 );
            series2.setIntValue( "lineColour", Color.RED );
            ColumnConfigurer.applyValueAndText( series2, "listColumn", 4, "listFormat", "Wh" );

            series2 = ColumnBuilder.createColumn( newScheme, R.string.low, axis1, "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.DGROUP_GEN_LOW );
            series2.setRendererType( "rendererType", 2 );
            series2.setIntValue( "lineType", 3 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 0 );
            series2.setIntValue( "lineColour", Color.WHITE );
            ColumnConfigurer.applyValueAndText( series2, "listColumn", 5, "listFormat", "Wh" );

            // The days series is rendererType 1 with listFormat "0", the only such series on this
            // axis.
            series3 = ColumnBuilder.createColumn( newScheme, R.string.days, axis1, "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
            series3.setSeriesType( "type", SeriesType.DGROUP_DAYS );
            series3.setRendererType( "rendererType", 1 );
            ColumnConfigurer.applyValueAndText( series3, "listColumn", 6, "listFormat", "0" );
        } else {
            // With consumption data, the estimate joins Total, Export and Used on axis 1, and
            // high, avg and low move to axis 3 without list positions. No days series is added on
            // this path.
            series = axis.createSeries( "Total" );
            series.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
            series.setSeriesType( "type", SeriesType.DGROUP_GEN_TOTAL );
            series.setRendererType( "rendererType", 1 );
            ColumnConfigurer.applyValueAndText( series, "listColumn", 2, "listFormat", "Wh" );

            series1 = axis.createSeries( "Export" );
            series1.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series1, "period_shift", 0, newSystem, "system_rowid" );
            series1.setSeriesType( "type", SeriesType.DGROUP_EXP_TOT );
            series1.setRendererType( "rendererType", 3 );
            series1.setIntValue( "rendererOrder", 2 );
            series1.setIntValue( "lineType", 1 );
            series1.setIntValue( "pointType", 0 );
            series1.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.LimeGreen, series1, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.LimeGreen, series1, "fillColour", "listColumn", 3 );

            // Export is passed on to become Used with listFormat "Wh", matching the daily chain
            // above.
            series2 = ColumnUpdater.updateColumn( series1, "listFormat", "Wh", axis, "Used" );
            series2.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.DGROUP_GEN_USED );
            series2.setRendererType( "rendererType", 3 );
            series2.setIntValue( "rendererOrder", 1 );
            series2.setIntValue( "lineType", 1 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.LightGreen, series2, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.LightGreen, series2, "fillColour", "listColumn", 4 );
            series2.setValue( "listFormat", "Wh" );
            series2.save();

            // The day-group estimate uses pointType 3 where the daily one uses 1, and has no list
            // position.
            series3 = axis.createSeries( newScheme.getDb().getContext().getString( R.string.estimate) );
            series3.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
            series3.setSeriesType( "type", SeriesType.DGROUP_GEN_ESTIMATE );
            series3.setRendererType( "rendererType", 2 );
            series3.setIntValue( "lineType", 0 );
            series3.setIntValue( "pointType", 3 );
            series3.setIntValue( "fillType", 0 );
            series3.setIntValue( "pointColour", Color.BLACK );
            series3.save();

            // axis1 is reused for this column's axis 3. The daily column's axis 3 object is not
            // touched again.
            axis1 = column.createAxis( 3 );
            AxisHelper.setLabels( axis1, "labelFormat", "0", "rangelabel", "Wh" );
            series3 = ColumnBuilder.createColumn( newScheme, R.string.high, axis1, "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
            series3.setSeriesType( "type", SeriesType.DGROUP_GEN_HIGH );
            series3.setRendererType( "rendererType", 2 );
            series3.setIntValue( "lineType", 3 );
            series3.setIntValue( "pointType", 0 );
            series3.setIntValue( "fillType", 0 );
            series3.setIntValue( "lineColour", Color.BLUE );
            series3.save();

            series4 = ColumnBuilder.createColumn( newScheme, R.string.avg, axis1, "factor", 1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.DGROUP_GEN_AVE );
            series4.setRendererType( "rendererType", 2 );
            series4.setIntValue( "lineType", 3 );
            series4.setIntValue( "pointType", 0 );
            series4.setIntValue( "fillType", 0 );
            series4.setIntValue( "lineColour", Color.RED );
            series4.save();

            // low is made through axis1.createSeries with the resource read by hand, while high
            // and avg use ColumnBuilder; all three end up with the same kind of settings.
            series4 = axis1.createSeries( newScheme.getDb().getContext().getString( R.string.low) );
            series4.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.DGROUP_GEN_LOW );
            series4.setRendererType( "rendererType", 2 );
            series4.setIntValue( "lineType", 3 );
            series4.setIntValue( "pointType", 0 );
            series4.setIntValue( "fillType", 0 );
            series4.setIntValue( "lineColour", Color.WHITE );
            series4.save();


            // The consumption, import/export and instant rows only exist for systems with consumption data.
            row = newScheme.newRow( newScheme.getDb().getContext().getString( R.string.consumption ), 2 );
            // The consumption intraday column is skipped without live data. On its watts axis, a
            // Solar → Power and Import → Peak updateColumn chain shares space with the Shldr and
            // OffP series.
            if ( ! newSystem.isNoLiveData() ) {
                column = row.createColumn( ColumnType.INTRADAY );
                axis = column.createAxis( 1 );
                axis.setIntValue( "barRendererStyle", 2 );
                axis.setValue( "labelFormat", "0" );
                axis.setValue( "rangelabel", newScheme.getDb().getContext().getString( R.string.watts ) );
                axis.save();

                // Solar is filled in gold with rendererOrder 1 and list position 3.
                series2 = axis.createSeries( "Solar" );
                series2.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
                series2.setSeriesType( "type", SeriesType.INTRA_CON_SOLAR );
                series2.setRendererType( "rendererType", 3 );
                series2.setIntValue( "rendererOrder", 1 );
                series2.setIntValue( "lineType", 1 );
                series2.setIntValue( "pointType", 0 );
                series2.setIntValue( "fillType", 1 );
                ColumnColorizer.applyColor( database, R.color.Gold, series2, "lineColour" );
                ColumnStyler.applyColorAndLabel( database, R.color.Gold, series2, "fillColour", "listColumn", 3 );

                // The chain passes Solar on to become Power, which is rendererType 1 with
                // listColumn 2, so Power lists before Solar (3) and Import (4).
                series3 = ColumnUpdater.updateColumn( series2, "listFormat", "Wh", axis, "Power" );
                series3.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
                series3.setSeriesType( "type", SeriesType.INTRA_CON_AVE );
                series3.setRendererType( "rendererType", 1 );
                ColumnConfigurer.applyValueAndText( series3, "listColumn", 2, "listFormat", "w" );

                // Import is rendererType 1 but still carries rendererOrder 2, line, fill and
                // colour settings, and list position 4.
                series4 = axis.createSeries( "Import" );
                series4.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
                series4.setSeriesType( "type", SeriesType.INTRA_CON_IMPORTED );
                series4.setRendererType( "rendererType", 1 );
                series4.setIntValue( "rendererOrder", 2 );
                series4.setIntValue( "lineType", 1 );
                series4.setIntValue( "pointType", 0 );
                series4.setIntValue( "fillType", 1 );
                ColumnColorizer.applyColor( database, R.color.Red, series4, "lineColour" );
                ColumnStyler.applyColorAndLabel( database, R.color.Red, series4, "fillColour", "listColumn", 4 );

                // updateColumn receives Import with listFormat "0" and returns the Peak series.
                // Peak is the first of the three tariff series on this axis.
                series = ColumnUpdater.updateColumn( series4, "listFormat", "0", axis, "Peak" );
                series.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
                series.setSeriesType( "type", SeriesType.INTRA_CON_IMPORT_PEAK );
                series.setRendererType( "rendererType", 3 );
                series.setIntValue( "rendererOrder", 2 );
                series.setIntValue( "lineType", 1 );
                series.setIntValue( "pointType", 0 );
                series.setIntValue( "fillType", 1 );
                ColumnColorizer.applyColor( database, R.color.Red, series, "lineColour" );
                // ContextCompat.getColor turns the colour resource into an ARGB int, which is
                // written directly into fillColour instead of going through ColumnStyler. As a
                // result, Peak, Shldr and OffP get no listColumn.
                series.setIntValue( "fillColour", ContextCompat.getColor( database.getContext(), R.color.Red ) );
                series.save();

                // Shldr and OffP repeat Peak's settings with rendererOrder 2 and their own series
                // type and colour. All three tariff series share rendererOrder 2.
                series = axis.createSeries( "Shldr" );
                series.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
                series.setSeriesType( "type", SeriesType.INTRA_CON_IMPORT_SHOULDER );
                series.setRendererType( "rendererType", 3 );
                series.setIntValue( "rendererOrder", 2 );
                series.setIntValue( "lineType", 1 );
                series.setIntValue( "pointType", 0 );
                series.setIntValue( "fillType", 1 );
                ColumnColorizer.applyColor( database, R.color.Tomato, series, "lineColour" );
                series.setIntValue( "fillColour", ContextCompat.getColor( database.getContext(), R.color.Tomato ) );
                series.save();

                series = axis.createSeries( "OffP" );
                series.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
                series.setSeriesType( "type", SeriesType.INTRA_CON_IMPORT_OFFPEAK );
                series.setRendererType( "rendererType", 3 );
                series.setIntValue( "rendererOrder", 2 );
                series.setIntValue( "lineType", 1 );
                series.setIntValue( "pointType", 0 );
                series.setIntValue( "fillType", 1 );
                ColumnColorizer.applyColor( database, R.color.Orange, series, "lineColour" );
                series.setIntValue( "fillColour", ContextCompat.getColor( database.getContext(), R.color.Orange ) );
                series.save();


                // axis4 now holds this column's axis 3. The generation column's axis 4 object is
                // not used again.
                axis4 = column.createAxis( 3 );
                AxisHelper.setLabels( axis4, "labelFormat", "0", "rangelabel", "Wh" );

                // The consumption energy series on axis 3 is listed at 5, with listFormat "w".
                series = ColumnBuilder.createColumn( newScheme, R.string.energy, axis4, "factor", 1 );
                ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
                series.setSeriesType( "type", SeriesType.INTRA_CON_TOT );
                series.setRendererType( "rendererType", 2 );
                series.setIntValue( "lineType", 3 );
                series.setIntValue( "pointType", 0 );
                series.setIntValue( "fillType", 0 );
                series.setIntValue( "lineColour", Color.BLUE );
                ColumnConfigurer.applyValueAndText( series, "listColumn", 5, "listFormat", "w" );

                series = ColumnBuilder.createColumn( newScheme, R.string.yest_, axis4, "factor", 1 );
                ColumnMapper.applyValueAndName( series, "period_shift", 1, newSystem, "system_rowid" );
                series.setSeriesType( "type", SeriesType.INTRA_CON_TOT );
                series.setRendererType( "rendererType", 2 );
                series.setIntValue( "lineType", 1 );
                series.setIntValue( "pointType", 0 );
                series.setIntValue( "fillType", 0 );
                series.setIntValue( "lineColour", Color.BLUE );
                series.save();
            }

            // Built whenever consumption data exists, even without live data. Total is listed
            // first at 2, followed by a four-step updateColumn chain Peak → Shldr → OffP → Solar
            // with rendererOrder 1 to 4 and listColumn 3 to 6.
            column = row.createColumn( ColumnType.DAILY );
            axis = column.createAxis( 1 );
            axis.setIntValue( "barRendererStyle", 2 );
            AxisHelper.setLabels( axis, "labelFormat", "0", "rangelabel", "Wh" );

            series1 = ColumnBuilder.createColumn( newScheme, R.string.total, axis, "factor", 1 );
            ColumnMapper.applyValueAndName( series1, "period_shift", 0, newSystem, "system_rowid" );
            series1.setSeriesType( "type", SeriesType.DAILY_CON_TOT );
            series1.setRendererType( "rendererType", 1 );
            ColumnConfigurer.applyValueAndText( series1, "listColumn", 2, "listFormat", "Wh" );

            series2 = axis.createSeries( "Peak" );
            series2.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.DAILY_IMPORT_PEAK );
            series2.setRendererType( "rendererType", 3 );
            series2.setIntValue( "rendererOrder", 1 );
            series2.setIntValue( "lineType", 1 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.Red, series2, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.Red, series2, "fillColour", "listColumn", 3 );

            // Each updateColumn call receives the previous series of the chain, so these calls fix
            // the order Peak, Shldr, OffP, Solar. Moving one call changes which series the next
            // call is given.
            series = ColumnUpdater.updateColumn( series2, "listFormat", "Wh", axis, "Shldr" );
            series.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
            series.setSeriesType( "type", SeriesType.DAILY_IMPORT_SHOULDER );
            series.setRendererType( "rendererType", 3 );
            series.setIntValue( "rendererOrder", 2 );
            series.setIntValue( "lineType", 1 );
            series.setIntValue( "pointType", 0 );
            series.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.Tomato, series, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.Tomato, series, "fillColour", "listColumn", 4 );

            series = ColumnUpdater.updateColumn( series, "listFormat", "Wh", axis, "OffP" );
            series.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
            series.setSeriesType( "type", SeriesType.DAILY_IMPORT_OFFPEAK );
            series.setRendererType( "rendererType", 3 );
            series.setIntValue( "rendererOrder", 3 );
            series.setIntValue( "lineType", 1 );
            series.setIntValue( "pointType", 0 );
            series.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.Orange, series, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.Orange, series, "fillColour", "listColumn", 5 );

            // Solar closes the chain with rendererOrder 4 and list position 6, then sets
            // listFormat and saves explicitly.
            series3 = ColumnUpdater.updateColumn( series, "listFormat", "Wh", axis, "Solar" );
            series3.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
            series3.setSeriesType( "type", SeriesType.DAILY_CON_SOLAR );
            series3.setRendererType( "rendererType", 3 );
            series3.setIntValue( "rendererOrder", 4 );
            series3.setIntValue( "lineType", 1 );
            series3.setIntValue( "pointType", 0 );
            series3.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.Gold, series3, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.Gold, series3, "fillColour", "listColumn", 6 );
            series3.setValue( "listFormat", "Wh" );
            series3.save();


            // This axis 3 uses barRendererStyle 2, where the generation daily column's axis 3 uses
            // 1.
            axis4 = column.createAxis( 3 );
            axis4.setIntValue( "barRendererStyle", 2 );
            AxisHelper.setLabels( axis4, "labelFormat", "0", "rangelabel", "Wh" );

            series4 = ColumnBuilder.createColumn( newScheme, R.string._30d_avg, axis4, "factor", 1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.DAILY_CON_30D_AVE );
            series4.setRendererType( "rendererType", 2 );
            series4.setIntValue( "lineType", 3 );
            series4.setIntValue( "pointType", 0 );
            series4.setIntValue( "fillType", 0 );
            series4.setIntValue( "lineColour", Color.BLUE );
            series4.save();

            // The _30D_Ave_L_Yr partner of the consumption 30-day average, using the usual shift 1
            // and lineType 1.
            series3 = ColumnBuilder.createColumn( newScheme, R.string._30D_Ave_L_Yr, axis4, "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 1, newSystem, "system_rowid" );
            series3.setSeriesType( "type", SeriesType.DAILY_CON_30D_AVE );
            series3.setRendererType( "rendererType", 2 );
            series3.setIntValue( "lineType", 1 );
            series3.setIntValue( "pointType", 0 );
            series3.setIntValue( "fillType", 0 );
            series3.setIntValue( "lineColour", Color.BLUE );
            series3.save();

            // The consumption daily estimate matches the generation one: black points with
            // pointType 1 and no line.
            series3 = ColumnBuilder.createColumn( newScheme, R.string.estimate, axis4, "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
            series3.setSeriesType( "type", SeriesType.DAILY_CON_ESTIMATE );
            series3.setRendererType( "rendererType", 2 );
            series3.setIntValue( "lineType", 0 );
            series3.setIntValue( "pointType", 1 );
            series3.setIntValue( "fillType", 0 );
            series3.setIntValue( "pointColour", Color.BLACK );
            series3.save();

            // The consumption day-group column repeats the daily chain with DGROUP types, adds a
            // pointType 3 estimate on axis 1, and adds high, avg, low and days on axis 3 with
            // listColumn 3 to 6.
            column = row.createColumn( ColumnType.DAYGROUP );
            axis = column.createAxis( 1 );
            axis.setIntValue( "barRendererStyle", 2 );
            AxisHelper.setLabels( axis, "labelFormat", "0", "rangelabel", "Wh" );

            series1 = ColumnBuilder.createColumn( newScheme, R.string.total, axis, "factor", 1 );
            ColumnMapper.applyValueAndName( series1, "period_shift", 0, newSystem, "system_rowid" );
            series1.setSeriesType( "type", SeriesType.DGROUP_CON_TOTAL );
            series1.setRendererType( "rendererType", 1 );
            ColumnConfigurer.applyValueAndText( series1, "listColumn", 2, "listFormat", "Wh" );

            series2 = axis.createSeries( "Peak" );
            series2.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.DGROUP_IMPORT_PEAK );
            series2.setRendererType( "rendererType", 3 );
            series2.setIntValue( "rendererOrder", 1 );
            series2.setIntValue( "lineType", 1 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.Red, series2, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.Red, series2, "fillColour", "listColumn", 3 );

            series = ColumnUpdater.updateColumn( series2, "listFormat", "Wh", axis, "Shldr" );
            series.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
            series.setSeriesType( "type", SeriesType.DGROUP_IMPORT_SHOULDER );
            series.setRendererType( "rendererType", 3 );
            series.setIntValue( "rendererOrder", 2 );
            series.setIntValue( "lineType", 1 );
            series.setIntValue( "pointType", 0 );
            series.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.Tomato, series, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.Tomato, series, "fillColour", "listColumn", 4 );

            series = ColumnUpdater.updateColumn( series, "listFormat", "Wh", axis, "OffP" );
            series.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
            series.setSeriesType( "type", SeriesType.DGROUP_IMPORT_OFFPEAK );
            series.setRendererType( "rendererType", 3 );
            series.setIntValue( "rendererOrder", 3 );
            series.setIntValue( "lineType", 1 );
            series.setIntValue( "pointType", 0 );
            series.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.Orange, series, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.Orange, series, "fillColour", "listColumn", 5 );

            series3 = ColumnUpdater.updateColumn( series, "listFormat", "Wh", axis, "Solar" );
            series3.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
            series3.setSeriesType( "type", SeriesType.DGROUP_CON_SOLAR );
            series3.setRendererType( "rendererType", 3 );
            series3.setIntValue( "rendererOrder", 4 );
            series3.setIntValue( "lineType", 1 );
            series3.setIntValue( "pointType", 0 );
            series3.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.Gold, series3, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.Gold, series3, "fillColour", "listColumn", 6 );
            series3.setValue( "listFormat", "Wh" );
            series3.save();

            series3 = axis.createSeries( newScheme.getDb().getContext().getString( R.string.estimate) );
            series3.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
            // The series type constant is used exactly as SeriesType declares it.
            series3.setSeriesType( "type", SeriesType.DGROUP_CON_ESITMATE );
            series3.setRendererType( "rendererType", 2 );
            series3.setIntValue( "lineType", 0 );
            series3.setIntValue( "pointType", 3 );
            series3.setIntValue( "fillType", 0 );
            series3.setIntValue( "pointColour", Color.BLACK );
            series3.save();

            axis4 = column.createAxis( 3 );
            AxisHelper.setLabels( axis4, "labelFormat", "0", "rangelabel", "Wh" );

            series4 = ColumnBuilder.createColumn( newScheme, R.string.high, axis4, "factor", 1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.DGROUP_CON_HIGH );
            series4.setRendererType( "rendererType", 2 );
            series4.setIntValue( "lineType", 3 );
            series4.setIntValue( "pointType", 0 );
            series4.setIntValue( "fillType", 0 );
            series4.setIntValue( "lineColour", Color.BLUE );
            ColumnConfigurer.applyValueAndText( series4, "listColumn", 3, "listFormat", "Wh" );

            // series5 is reused for avg, low and days in turn; only the last of the three is left
            // in the variable afterwards.
            series5 = ColumnBuilder.createColumn( newScheme, R.string.avg, axis4, "factor", 1 );
            ColumnMapper.applyValueAndName( series5, "period_shift", 0, newSystem, "system_rowid" );
            series5.setSeriesType( "type", SeriesType.DGROUP_CON_AVE );
            series5.setRendererType( "rendererType", 2 );
            series5.setIntValue( "lineType", 3 );
            series5.setIntValue( "pointType", 0 );
            series5.setIntValue( "fillType", 0 );
            series5.setIntValue( "lineColour", Color.GREEN );
            ColumnConfigurer.applyValueAndText( series5, "listColumn", 4, "listFormat", "Wh" );

            series5 = ColumnBuilder.createColumn( newScheme, R.string.low, axis4, "factor", 1 );
            ColumnMapper.applyValueAndName( series5, "period_shift", 0, newSystem, "system_rowid" );
            series5.setSeriesType( "type", SeriesType.DGROUP_CON_LOW );
            series5.setRendererType( "rendererType", 2 );
            series5.setIntValue( "lineType", 3 );
            series5.setIntValue( "pointType", 0 );
            series5.setIntValue( "fillType", 0 );
            series5.setIntValue( "lineColour", Color.WHITE );
            ColumnConfigurer.applyValueAndText( series5, "listColumn", 5, "listFormat", "Wh" );

            series5 = ColumnBuilder.createColumn( newScheme, R.string.days, axis4, "factor", 1 );
            ColumnMapper.applyValueAndName( series5, "period_shift", 0, newSystem, "system_rowid" );
            series5.setSeriesType( "type", SeriesType.DGROUP_DAYS );
            series5.setRendererType( "rendererType", 1 );
            ColumnConfigurer.applyValueAndText( series5, "listColumn", 6, "listFormat", "0" );


            // The import/export row is named with a literal string rather than a resource and
            // created with second argument 3.
            row = newScheme.newRow( "Import/Export", 3 );
            if ( ! newSystem.isNoLiveData() ) {
                column = row.createColumn( ColumnType.INTRADAY );
                axis = column.createAxis( 1 );
                // The import/export columns use barRendererStyle 1 on axis 1, unlike the
                // generation and consumption columns.
                axis.setIntValue( "barRendererStyle", 1 );
                axis.setValue( "labelFormat", "0" );
                axis.setValue( "rangelabel", newScheme.getDb().getContext().getString( R.string.watts ) );
                axis.save();

                // Import → Export is an updateColumn chain on the watts axis, with listFormat "w"
                // and list positions 2 and 3. Neither series sets rendererOrder.
                series4 = axis.createSeries( "Import" );
                series4.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
                series4.setSeriesType( "type", SeriesType.INTRA_NET_POWER_IMPORT );
                series4.setRendererType( "rendererType", 3 );
                series4.setIntValue( "lineType", 1 );
                series4.setIntValue( "pointType", 0 );
                series4.setIntValue( "fillType", 1 );
                ColumnColorizer.applyColor( database, R.color.Red, series4, "lineColour" );
                ColumnStyler.applyColorAndLabel( database, R.color.Red, series4, "fillColour", "listColumn", 2 );

                series5 = ColumnUpdater.updateColumn( series4, "listFormat", "w", axis, "Export" );
                series5.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series5, "period_shift", 0, newSystem, "system_rowid" );
                series5.setSeriesType( "type", SeriesType.INTRA_NET_POWER_EXPORT );
                series5.setRendererType( "rendererType", 3 );
                series5.setIntValue( "lineType", 1 );
                series5.setIntValue( "pointType", 0 );
                series5.setIntValue( "fillType", 1 );
                ColumnColorizer.applyColor( database, R.color.LimeGreen, series5, "lineColour" );
                ColumnStyler.applyColorAndLabel( database, R.color.LimeGreen, series5, "fillColour", "listColumn", 3 );
                series5.setValue( "listFormat", "w" );
                series5.save();

                // Axis 3 here uses barRendererStyle 3, which is otherwise set only on axis 3 of
                // the money row's intraday column.
                axis5 = column.createAxis( 3 );
                axis5.setIntValue( "barRendererStyle", 3 );
                AxisHelper.setLabels( axis5, "labelFormat", "0", "rangelabel", "Wh" );

                // Balance uses INTRA_NET_ENERGY with list position 4, and its yest_ partner
                // follows with shift 1.
                series = axis5.createSeries( "Balance" );
                series.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
                series.setSeriesType( "type", SeriesType.INTRA_NET_ENERGY );
                series.setRendererType( "rendererType", 2 );
                series.setIntValue( "lineType", 3 );
                series.setIntValue( "pointType", 0 );
                series.setIntValue( "fillType", 0 );
                series.setIntValue( "lineColour", Color.BLUE );
                ColumnConfigurer.applyValueAndText( series, "listColumn", 4, "listFormat", "Wh" );

                series = ColumnBuilder.createColumn( newScheme, R.string.yest_, axis5, "factor", 1 );
                ColumnMapper.applyValueAndName( series, "period_shift", 1, newSystem, "system_rowid" );
                series.setSeriesType( "type", SeriesType.INTRA_NET_ENERGY );
                series.setRendererType( "rendererType", 2 );
                series.setIntValue( "lineType", 1 );
                series.setIntValue( "pointType", 0 );
                series.setIntValue( "fillType", 0 );
                series.setIntValue( "lineColour", Color.BLUE );
                series.save();
            }

            // Built whenever consumption data exists: an Import → Export → Balance chain on one Wh
            // axis.
            column = row.createColumn( ColumnType.DAILY );
            axis = column.createAxis( 1 );
            axis.setIntValue( "barRendererStyle", 1 );
            AxisHelper.setLabels( axis, "labelFormat", "0", "rangelabel", "Wh" );
            series4 = axis.createSeries( "Import" );
            // The two Import series of the daily and day-group import/export columns are the only
            // series in this method given factor -1. Every other series is given 1.
            series4.setIntValue( "factor", -1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.DAILY_IMPORT_TOT );
            series4.setRendererType( "rendererType", 3 );
            series4.setIntValue( "lineType", 1 );
            series4.setIntValue( "pointType", 0 );
            series4.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.Red, series4, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.Red, series4, "fillColour", "listColumn", 2 );

            series5 = ColumnUpdater.updateColumn( series4, "listFormat", "Wh", axis, "Export" );
            series5.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series5, "period_shift", 0, newSystem, "system_rowid" );
            series5.setSeriesType( "type", SeriesType.DAILY_EXP_TOT );
            series5.setRendererType( "rendererType", 3 );
            series5.setIntValue( "lineType", 1 );
            series5.setIntValue( "pointType", 0 );
            series5.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.LimeGreen, series5, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.LimeGreen, series5, "fillColour", "listColumn", 3 );


            // Balance is reached from Export through updateColumn, but switches to rendererType 2
            // with an unfilled blue line and list position 4.
            series8 = ColumnUpdater.updateColumn( series5, "listFormat", "Wh", axis, "Balance" );
            series8.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series8, "period_shift", 0, newSystem, "system_rowid" );
            series8.setSeriesType( "type", SeriesType.DAILY_NET_ENERGY_TOT );
            series8.setRendererType( "rendererType", 2 );
            series8.setIntValue( "lineType", 3 );
            series8.setIntValue( "pointType", 0 );
            series8.setIntValue( "fillType", 0 );
            series8.setIntValue( "lineColour", Color.BLUE );
            ColumnConfigurer.applyValueAndText( series8, "listColumn", 4, "listFormat", "Wh" );

            // The day-group column mirrors the daily one, again with factor -1 on Import and a
            // DGROUP Balance.
            column = row.createColumn( ColumnType.DAYGROUP );
            axis = column.createAxis( 1 );
            axis.setIntValue( "barRendererStyle", 1 );
            AxisHelper.setLabels( axis, "labelFormat", "0", "rangelabel", "Wh" );
            series4 = axis.createSeries( "Import" );
            series4.setIntValue( "factor", -1 );
            ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
            series4.setSeriesType( "type", SeriesType.DGROUP_IMPORT_TOT );
            series4.setRendererType( "rendererType", 3 );
            series4.setIntValue( "lineType", 1 );
            series4.setIntValue( "pointType", 0 );
            series4.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.Red, series4, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.Red, series4, "fillColour", "listColumn", 2 );

            series5 = ColumnUpdater.updateColumn( series4, "listFormat", "Wh", axis, "Export" );
            series5.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series5, "period_shift", 0, newSystem, "system_rowid" );
            series5.setSeriesType( "type", SeriesType.DGROUP_EXP_TOT );
            series5.setRendererType( "rendererType", 3 );
            series5.setIntValue( "lineType", 1 );
            series5.setIntValue( "pointType", 0 );
            series5.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.LimeGreen, series5, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.LimeGreen, series5, "fillColour", "listColumn", 3 );


            series9 = ColumnUpdater.updateColumn( series5, "listFormat", "Wh", axis, "Balance" );
            series9.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series9, "period_shift", 0, newSystem, "system_rowid" );
            series9.setSeriesType( "type", SeriesType.DGROUP_NET_ENERGY_TOT );
            series9.setRendererType( "rendererType", 2 );
            series9.setIntValue( "lineType", 3 );
            series9.setIntValue( "pointType", 0 );
            series9.setIntValue( "fillType", 0 );
            series9.setIntValue( "lineColour", Color.BLUE );
            ColumnConfigurer.applyValueAndText( series9, "listColumn", 4, "listFormat", "Wh" );


            // The money row is created with the literal name "Import/Export $$" and second
            // argument 5, the same value the instant and extended-values rows pass.
            row = newScheme.newRow( "Import/Export $$", 5 );
            if ( ! newSystem.isNoLiveData() ) {
                column = row.createColumn( ColumnType.INTRADAY );
                axis = column.createAxis( 1 );
                axis.setIntValue( "barRendererStyle", 1 );
                // Every axis in this row uses labelFormat "0.00" and the literal range label "$$".
                AxisHelper.setLabels( axis, "labelFormat", "0.00", "rangelabel", "$$" );
                // The three debit tariff series use rendererOrder 1 to 3 and direct fill ints with
                // no listColumn, like the intraday tariff series in the consumption row. Credit
                // follows later with rendererOrder 4.
                series = axis.createSeries( "Debit Peak" );
                series.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
                series.setSeriesType( "type", SeriesType.INTRA_CON_IMPORT_PEAK_VALUE );
                series.setRendererType( "rendererType", 3 );
                series.setIntValue( "rendererOrder", 1 );
                series.setIntValue( "lineType", 1 );
                series.setIntValue( "pointType", 0 );
                series.setIntValue( "fillType", 1 );
                ColumnColorizer.applyColor( database, R.color.Red, series, "lineColour" );
                series.setIntValue( "fillColour", ContextCompat.getColor( database.getContext(), R.color.Red ) );
                series.save();

                series1 = axis.createSeries( "Debit Shldr" );
                series1.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series1, "period_shift", 0, newSystem, "system_rowid" );
                series1.setSeriesType( "type", SeriesType.INTRA_CON_IMPORT_SHOULDER_VALUE );
                series1.setRendererType( "rendererType", 3 );
                series1.setIntValue( "rendererOrder", 2 );
                series1.setIntValue( "lineType", 1 );
                series1.setIntValue( "pointType", 0 );
                series1.setIntValue( "fillType", 1 );
                ColumnColorizer.applyColor( database, R.color.Tomato, series1, "lineColour" );
                series1.setIntValue( "fillColour", ContextCompat.getColor( database.getContext(), R.color.Tomato ) );
                series1.save();

                series = axis.createSeries( "Debit OffP" );
                series.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
                series.setSeriesType( "type", SeriesType.INTRA_CON_IMPORT_OFFPEAK_VALUE );
                series.setRendererType( "rendererType", 3 );
                series.setIntValue( "rendererOrder", 3 );
                series.setIntValue( "lineType", 1 );
                series.setIntValue( "pointType", 0 );
                series.setIntValue( "fillType", 1 );
                ColumnColorizer.applyColor( database, R.color.Orange, series, "lineColour" );
                series.setIntValue( "fillColour", ContextCompat.getColor( database.getContext(), R.color.Orange ) );
                series.save();

                // The overall debit series uses rendererType 1 and is listed first at 2 with
                // listFormat "0.00".
                series1 = axis.createSeries( "Debit" );
                series1.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series1, "period_shift", 0, newSystem, "system_rowid" );
                series1.setSeriesType( "type", SeriesType.INTRA_IMPORT_VALUE );
                series1.setRendererType( "rendererType", 1 );
                ColumnConfigurer.applyValueAndText( series1, "listColumn", 2, "listFormat", "0.00" );

                series2 = axis.createSeries( "Credit" );
                series2.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
                series2.setSeriesType( "type", SeriesType.INTRA_EXPORT_VALUE );
                series2.setRendererType( "rendererType", 3 );
                series2.setIntValue( "rendererOrder", 4 );
                series2.setIntValue( "lineType", 1 );
                series2.setIntValue( "pointType", 0 );
                series2.setIntValue( "fillType", 1 );
                ColumnColorizer.applyColor( database, R.color.LimeGreen, series2, "lineColour" );
                ColumnStyler.applyColorAndLabel( database, R.color.LimeGreen, series2, "fillColour", "listColumn", 3 );
                series2.setValue( "listFormat", "0.00" );
                series2.save();

                // axis1 is reused for this column's axis 3, which has barRendererStyle 3, as in
                // the import/export intraday column.
                axis1 = column.createAxis( 3 );
                axis1.setIntValue( "barRendererStyle", 3 );
                AxisHelper.setLabels( axis1, "labelFormat", "0.00", "rangelabel", "$$" );
                series3 = axis1.createSeries( "Balance" );
                series3.setIntValue( "factor", 1 );
                ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
                series3.setSeriesType( "type", SeriesType.INTRA_TOTAL_VALUE );
                series3.setRendererType( "rendererType", 2 );
                series3.setIntValue( "lineType", 3 );
                series3.setIntValue( "pointType", 0 );
                series3.setIntValue( "fillType", 0 );
                series3.setIntValue( "lineColour", Color.BLUE );
                ColumnConfigurer.applyValueAndText( series3, "listColumn", 4, "listFormat", "0.00" );
                // The yest_ partner of the money Balance series follows it directly on axis 3.
                series = ColumnBuilder.createColumn( newScheme, R.string.yest_, axis1, "factor", 1 );
                ColumnMapper.applyValueAndName( series, "period_shift", 1, newSystem, "system_rowid" );
                series.setSeriesType( "type", SeriesType.INTRA_TOTAL_VALUE );
                series.setRendererType( "rendererType", 2 );
                series.setIntValue( "lineType", 1 );
                series.setIntValue( "pointType", 0 );
                series.setIntValue( "fillType", 0 );
                series.setIntValue( "lineColour", Color.BLUE );
                series.save();
            }

            // The daily money column chains Debit → Credit → Balance, then adds a separate Compare
            // series. List positions run 2 to 5.
            column = row.createColumn( ColumnType.DAILY );
            axis = column.createAxis( 1 );
            axis.setIntValue( "barRendererStyle", 1 );
            AxisHelper.setLabels( axis, "labelFormat", "0.00", "rangelabel", "$$" );
            series3 = axis.createSeries( "Debit" );
            series3.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
            series3.setSeriesType( "type", SeriesType.DAILY_IMPORT_VALUE );
            series3.setRendererType( "rendererType", 3 );
            series3.setIntValue( "lineType", 1 );
            series3.setIntValue( "pointType", 0 );
            series3.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.Red, series3, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.Red, series3, "fillColour", "listColumn", 2 );

            series2 = ColumnUpdater.updateColumn( series3, "listFormat", "0.00", axis, "Credit" );
            series2.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.DAILY_EXP_VALUE );
            series2.setRendererType( "rendererType", 3 );
            series2.setIntValue( "lineType", 1 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.LimeGreen, series2, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.LimeGreen, series2, "fillColour", "listColumn",  3 );

            // series2 is passed in and reassigned in the same statement, so the Credit series is
            // no longer held after this line.
            series2 = ColumnUpdater.updateColumn( series2, "listFormat", "0.00", axis, "Balance" );
            series2.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.DAILY_NET_VALUE );
            series2.setRendererType( "rendererType", 2 );
            series2.setIntValue( "lineType", 3 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 0 );
            series2.setIntValue( "lineColour", Color.BLUE );
            ColumnConfigurer.applyValueAndText( series2, "listColumn", 4, "listFormat", "0.00" );

            // Compare shares Balance's blue colour and shift 0 but uses lineType 1, and is listed
            // at 5.
            series1 = axis.createSeries( "Compare" );
            series1.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series1, "period_shift", 0, newSystem, "system_rowid" );
            series1.setSeriesType( "type", SeriesType.DAILY_NET_COMPARE_VALUE );
            series1.setRendererType( "rendererType", 2 );
            series1.setIntValue( "lineType", 1 );
            series1.setIntValue( "pointType", 0 );
            series1.setIntValue( "fillType", 0 );
            series1.setIntValue( "lineColour", Color.BLUE );
            ColumnConfigurer.applyValueAndText( series1, "listColumn", 5, "listFormat", "0.00" );

            // The day-group money column repeats the daily layout with DGROUP types.
            column = row.createColumn( ColumnType.DAYGROUP );
            axis = column.createAxis( 1 );
            axis.setIntValue( "barRendererStyle", 1 );
            AxisHelper.setLabels( axis, "labelFormat", "0.00", "rangelabel", "$$" );
            series3 = axis.createSeries( "Debit" );
            series3.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
            series3.setSeriesType( "type", SeriesType.DGROUP_IMPORT_VALUE );
            series3.setRendererType( "rendererType", 3 );
            series3.setIntValue( "lineType", 1 );
            series3.setIntValue( "pointType", 0 );
            series3.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.Red, series3, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.Red, series3, "fillColour", "listColumn", 2 );

            series2 = ColumnUpdater.updateColumn( series3, "listFormat", "0.00", axis, "Credit" );
            series2.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.DGROUP_EXP_VALUE );
            series2.setRendererType( "rendererType", 3 );
            series2.setIntValue( "lineType", 1 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 1 );
            ColumnColorizer.applyColor( database, R.color.LimeGreen, series2, "lineColour" );
            ColumnStyler.applyColorAndLabel( database, R.color.LimeGreen, series2, "fillColour", "listColumn", 3 );

            series2 = ColumnUpdater.updateColumn( series2, "listFormat", "0.00", axis, "Balance" );
            series2.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.DGROUP_NET_VALUE );
            series2.setRendererType( "rendererType", 2 );
            series2.setIntValue( "lineType", 3 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 0 );
            series2.setIntValue( "lineColour", Color.BLUE );
            ColumnConfigurer.applyValueAndText( series2, "listColumn", 4, "listFormat", "0.00" );

            series2 = axis.createSeries( "Compare" );
            series2.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
            series2.setSeriesType( "type", SeriesType.DGROUP_NET_COMPARE_VALUE );
            series2.setRendererType( "rendererType", 2 );
            series2.setIntValue( "lineType", 1 );
            series2.setIntValue( "pointType", 0 );
            series2.setIntValue( "fillType", 0 );
            series2.setIntValue( "lineColour", Color.BLUE );
            ColumnConfigurer.applyValueAndText( series2, "listColumn", 5, "listFormat", "0.00" );

            // Unlike the other intraday columns, the instant row's column is created even when
            // isNoLiveData is set, but only on the consumption path.
            row = newScheme.newRow( newScheme.getDb().getContext().getString( R.string.instant_gvc ), 5 );
            column = row.createColumn( ColumnType.INTRADAY );
            axis = column.createAxis( 1 );
            // This axis sets labels without barRendererStyle, and so does the extended-values axis
            // below.
            axis.setValue( "labelFormat", "0" );
            axis.setValue( "rangelabel", newScheme.getDb().getContext().getString( R.string.watts ) );
            axis.save();

            // This series always uses INTRA_GEN_INST, whatever usesInstantPower returns, unlike
            // the Power series in the generation row.
            series = axis.createSeries( newScheme.getDb().getContext().getString( R.string.generation ) );
            series.setIntValue( "factor", 1 );
            ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
            series.setSeriesType( "type", SeriesType.INTRA_GEN_INST );
            series.setRendererType( "rendererType", 2 );
            series.setIntValue( "lineType", 3 );
            series.setIntValue( "pointType", 0 );
            series.setIntValue( "fillType", 1 );
            // Line and fill are both set to the same framework colour int, green here and red for
            // consumption.
            series.setIntValue( "lineColour", Color.GREEN );
            series.setIntValue( "fillColour", Color.GREEN );
            ColumnConfigurer.applyValueAndText( series, "listColumn", 2, "listFormat", "w" );


            // Instant consumption is listed at 3, right after instant generation at 2.
            series1 = ColumnBuilder.createColumn( newScheme, R.string.consumption, axis, "factor", 1 );
            ColumnMapper.applyValueAndName( series1, "period_shift", 0, newSystem, "system_rowid" );
            series1.setSeriesType( "type", SeriesType.INTRA_CON_INST );
            series1.setRendererType( "rendererType", 2 );
            series1.setIntValue( "lineType", 3 );
            series1.setIntValue( "pointType", 0 );
            series1.setIntValue( "fillType", 1 );
            series1.setIntValue( "lineColour", Color.RED );
            series1.setIntValue( "fillColour", Color.RED );
            ColumnConfigurer.applyValueAndText( series1, "listColumn", 3, "listFormat", "w" );
        }


        // The extended-values row is added for every system, last in the scheme. Its six series
        // are named from the system's value labels rather than from resources.
        row = newScheme.newRow( newScheme.getDb().getContext().getString( R.string.extended_values ), 5 );
        column = row.createColumn( ColumnType.INTRADAY );
        axis = column.createAxis( 1 );
        axis.setValue( "labelFormat", "0" );
        axis.setValue( "rangelabel", newScheme.getDb().getContext().getString( R.string.watts ) );
        axis.save();

        // The six series INTRA_EXT_1 to INTRA_EXT_6 differ only in name, type, line colour and
        // list position 2 to 7.
        series = axis.createSeries( newSystem.getValue1Label() );
        series.setIntValue( "factor", 1 );
        ColumnMapper.applyValueAndName( series, "period_shift", 0, newSystem, "system_rowid" );
        series.setSeriesType( "type", SeriesType.INTRA_EXT_1 );
        series.setRendererType( "rendererType", 2 );
        series.setIntValue( "lineType", 3 );
        series.setIntValue( "pointType", 0 );
        series.setIntValue( "fillType", 0 );
        series.setIntValue( "lineColour", Color.GREEN );
        ColumnConfigurer.applyValueAndText( series, "listColumn", 2, "listFormat", "0" );


        series1 = axis.createSeries( newSystem.getValue2Label() );
        series1.setIntValue( "factor", 1 );
        ColumnMapper.applyValueAndName( series1, "period_shift", 0, newSystem, "system_rowid" );
        series1.setSeriesType( "type", SeriesType.INTRA_EXT_2 );
        series1.setRendererType( "rendererType", 2 );
        series1.setIntValue( "lineType", 3 );
        series1.setIntValue( "pointType", 0 );
        series1.setIntValue( "fillType", 0 );
        series1.setIntValue( "lineColour", Color.BLUE );
        ColumnConfigurer.applyValueAndText( series1, "listColumn", 3, "listFormat", "0" );


        series2 = axis.createSeries( newSystem.getValue3Label() );
        series2.setIntValue( "factor", 1 );
        ColumnMapper.applyValueAndName( series2, "period_shift", 0, newSystem, "system_rowid" );
        series2.setSeriesType( "type", SeriesType.INTRA_EXT_3 );
        series2.setRendererType( "rendererType", 2 );
        series2.setIntValue( "lineType", 3 );
        series2.setIntValue( "pointType", 0 );
        series2.setIntValue( "fillType", 0 );
        series2.setIntValue( "lineColour", Color.WHITE );
        ColumnConfigurer.applyValueAndText( series2, "listColumn", 4, "listFormat", "0" );


        series3 = axis.createSeries( newSystem.getValue4Label() );
        series3.setIntValue( "factor", 1 );
        ColumnMapper.applyValueAndName( series3, "period_shift", 0, newSystem, "system_rowid" );
        series3.setSeriesType( "type", SeriesType.INTRA_EXT_4 );
        series3.setRendererType( "rendererType", 2 );
        series3.setIntValue( "lineType", 3 );
        series3.setIntValue( "pointType", 0 );
        series3.setIntValue( "fillType", 0 );
        series3.setIntValue( "lineColour", Color.YELLOW );
        ColumnConfigurer.applyValueAndText( series3, "listColumn", 5, "listFormat", "0" );


        series4 = axis.createSeries( newSystem.getValue5Label() );
        series4.setIntValue( "factor", 1 );
        ColumnMapper.applyValueAndName( series4, "period_shift", 0, newSystem, "system_rowid" );
        series4.setSeriesType( "type", SeriesType.INTRA_EXT_5 );
        series4.setRendererType( "rendererType", 2 );
        series4.setIntValue( "lineType", 3 );
        series4.setIntValue( "pointType", 0 );
        series4.setIntValue( "fillType", 0 );
        series4.setIntValue( "lineColour", Color.CYAN );
        ColumnConfigurer.applyValueAndText( series4, "listColumn", 6, "listFormat", "0" );


        series5 = axis.createSeries( newSystem.getValue6Label() );
        series5.setIntValue( "factor", 1 );
        ColumnMapper.applyValueAndName( series5, "period_shift", 0, newSystem, "system_rowid" );
        series5.setSeriesType( "type", SeriesType.INTRA_EXT_6 );
        series5.setRendererType( "rendererType", 2 );
        series5.setIntValue( "lineType", 3 );
        series5.setIntValue( "pointType", 0 );
        series5.setIntValue( "fillType", 0 );
        series5.setIntValue( "lineColour", Color.RED );
        // The last series sets listColumn 7 and listFormat directly and saves, which ends the
        // method.
        series5.setIntValue( "listColumn", 7 );
        series5.setValue( "listFormat", "0" );
        series5.save();
    }


    /**
     * Rebuilds every built-in scheme from the default template, then re-creates the dashboard
     * items that pointed at rows of those schemes, keeping their periods and order.
     */
    public void updateSystemSchemes()
    {
        // The version in this message matches the preference value written below, so the two
        // should be changed together.
        Log.i( tag, "Updating System Schemes to version 144" );

        Cursor systemCursor;
        DashItem systemItem;
        Cursor schemeCursor;
        GraphParams item;
        ByoScheme scheme;
        ArrayList<Row> rows;

        // dashItems holds restore instructions for items on built-in schemes. keptIds holds the
        // ids of items left in place, as strings so they can be bound as SQL arguments.
        ArrayList<GraphParams> dashItems = new ArrayList<>();
        ArrayList<String> keptIds = new ArrayList<>();
        long itemId;

        // moveToFirst on an empty cursor leaves isAfterLast true, so the loop body never runs when
        // there are no dash items.
        systemCursor = database.getDashItemCursor();
        systemCursor.moveToFirst();
        while ( !systemCursor.isAfterLast() )
        {
            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no _id
            // column.
            itemId = systemCursor.getLong( systemCursor.getColumnIndexOrThrow( "_id" ) );
            // Each DashItem is loaded by id and followed to its column, row and scheme. All of
            // these reads happen here, before the delete below removes the rows they come from.
            systemItem = new DashItem( database, itemId );

            // Items on schemes with no system are not captured, so the delete below removes them
            // for good. Items on user schemes with a system are kept as they are, because those
            // schemes are not rebuilt.
            if ( !systemItem.column.row.scheme.isBuiltIn() && systemItem.column.row.scheme.getSystems().size() > 0 )
            {
                // Only the id is kept, because these items are left in the table and not
                // re-created.
                keptIds.add( String.valueOf( itemId ) );
            }
            else if ( systemItem.column.row.scheme.getSystems().size() > 0 )
            {
                item = new GraphParams();
                // timestamp holds the row id of the scheme's first system, not the id of a scheme row.
                // The restore loop resolves it back to a scheme through getStatsCache(). Any
                // further systems on the scheme are ignored.
                item.timestamp      = systemItem.column.row.scheme.getSystems().get( 0 ).getRowId();
                // The row name is the only key used to find the row again after the rebuild, so
                // the rebuilt row must have exactly the same name for the item to return.
                item.title          = systemItem.column.row.getName();
                // The column type is recorded instead of the column id, because the old rows are
                // deleted below and the item is re-attached through a Column built from the new
                // row and this type.
                item.system         = systemItem.column.getColumnType();
                item.dayGroupType   = systemItem.getDaygroupType();
                item.drillPeriod    = systemItem.getDrillPeriod();
                // columnId carries the dash order, which the restore loop writes back with
                // setDashOrder.
                item.columnId       = systemItem.getDashOrder();

                dashItems.add( item );
            }

            systemCursor.moveToNext();
        }
        // The cursor is closed before the delete. The delete binds one "?" per kept id: for
        // example, keptIds "4" and "9" give "_id not in (?,?)" with arguments {"4","9"}. An empty
        // list takes the plain "delete from dashItem" instead.
        systemCursor.close();

        // Every dash item except those on user schemes with a system is deleted here, including
        // ones skipped by the capture loop. Those items are not restored, and the capture loop
        // above must already have read each item's column, row and scheme before this line.
        if ( keptIds.isEmpty() )
            database.getDatabase().execSQL( "delete from dashItem" );
        else
            database.getDatabase().delete( "dashItem", "_id not in (" + TextUtils.join( ",", Collections.nCopies( keptIds.size(), "?" ) ) + ")", keptIds.toArray( new String[0] ) );


        // The second pass goes over every scheme, with the same empty-cursor behaviour as the dash
        // item loop.
        schemeCursor = database.getSchemeCursor();
        schemeCursor.moveToFirst();
        while ( !schemeCursor.isAfterLast() )
        {
            // getOrCreate with the cursor's _id returns the ByoScheme object from the context's
            // scheme store, and the rows are deleted and rebuilt on that object.
            scheme = database.getContext().getSchemeStore().getOrCreate( schemeCursor.getLong( schemeCursor.getColumnIndexOrThrow( "_id" ) ) );

            // Only built-in schemes with at least one system are rebuilt. User schemes and schemes
            // without systems keep their rows.
            if ( scheme.isBuiltIn() && scheme.getSystems().size() > 0 )
            {
                // Delete the existing rows, and rebuild the scheme.
                DBSystem system = scheme.getSystems().get( 0 );

                // Each existing row is deleted through Row.delete before rebuildDefaultScheme adds
                // the new set.
                rows = scheme.getRows();
                for ( Row next : rows )
                {
                    next.delete();
                }
                // Only the first system shapes the rebuilt layout, through its live-data,
                // consumption-data and instant-power flags and its value labels.
                rebuildDefaultScheme( scheme, system );
            }

            schemeCursor.moveToNext();
        }
        schemeCursor.close();

        // Persist that we rebuilt the system schemas.
        SharedPreferences.Editor prefsEdit = PreferenceManager.getDefaultSharedPreferences( ApplicationContext.getInstance() ).edit();
        // Written after every scheme has been rebuilt and before dash items are restored. apply
        // updates the in-memory preferences at once and writes to disk in the background.
        prefsEdit.putInt( "prefBYO_SystemSchemeVersion", 144 );
        prefsEdit.apply();

        // Make sure we put everything back as expected on the dashboard.
        for ( GraphParams next : dashItems )
        {
            // timestamp, the first system's row id, is resolved through the stats cache to a
            // scheme whose current rows are searched. This lookup is separate from the scheme
            // store used in the rebuild loop.
            rows = database.getContext().getStatsCache().getOrCreateById( next.timestamp ).getScheme().getRows();
            for ( Row nextRow : rows )
            {
                // Names are compared exactly and case-sensitively. With no match the item is not
                // re-created, and with two rows of the same name one item is created for each. For
                // example, an item recorded with the consumption row's name and type DAILY comes
                // back on the rebuilt consumption row's DAILY column.
                if ( nextRow.getName().equals( next.title ))
                {
                    // The new item receives the id of a Column built from the matched row and the
                    // recorded type, along with the recorded day-group type and drill period.
                    DashItem addItem = new DashItem( database, new Column( nextRow, next.system ).getId(), next.dayGroupType, next.drillPeriod );
                    // The recorded dash order is set before save, so the stored item keeps its
                    // place on the dashboard.
                    addItem.setDashOrder( next.columnId );
                    addItem.save();
                }
            }
        }


        // Posted once on the default EventBus after all schemes are rebuilt and all items
        // restored, so RefreshAllEvent subscribers see the finished state.
        EventBus.getDefault().post( new RefreshAllEvent() );
    }

}
