/*
 * Shows one page of a chart pager: a graph image and a scrollable table for one Column over a date
 * range, with everything about the page held in the fragment's argument Bundle. createArguments
 * builds that Bundle (column id, date range, summary and drill ordinals, position and a cache file
 * name), and processArguments plus the getters read it back, so arguments must be set before any
 * other method runs. On resume the page rebuilds its title, loads the cached graph PNG, rebuilds
 * the list and schedules a scheme update. A GraphJob queued through requestGraphBitmap renders the
 * PNG in the background, and GraphLoading/GraphReady events whose file name matches this page's
 * file name toggle the progress bar and reload it. Refresh events filtered by refreshThisPage
 * drive the host activity's refresh indicator, while row taps and context-menu items build new
 * argument bundles and open the drill activity.
 */
package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.media.k_2;
import android.support.v4.media.m_2;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.SummaryPeriod;

import app.byo.Column;
import app.byo.ColumnType;
import app.byo.Row;
import app.energy.AppDatabase;
import app.energy.DBSystem;
import graph.GraphLoadingEvent;
import graph.GraphReadyEvent;
import graph.GraphSwipeEvent;
import graph.job.GraphJob;
import events.RefreshEndedEvent;
import events.RefreshStartedEvent;
import app.model.TimedRecord;
import app.graph2.ColumnCache;
import app.graph2.ReadingTimer;
import com.birbit.android.jobqueue.JobManager;
import app.ui.BaseFragment;
import util.LogHelper;
import util.TouchListener;


import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChartFragment
    extends BaseFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener
{

	public static final int DEFAULT_INT;

	private TextView tvColumn4;
	private TextView tvColumn5;
	private TextView tvColumn6;
	private TextView tvColumn7;
	private RelativeLayout graphSection;
	private TableCursorAdapter listAdapter;
	private ProgressBar graphProgressBar;
	/**
	 * Log prefix built by processArguments from scheme, row, column type, day group and both
	 * dates; it stays null until processArguments first runs.
	 */
	String description;
	Dynamite_Activity_base activity;
	JobManager taskQueue;
	Column mParams;
	/**
	 * This page's index in the host pager; it is written into every bundle built here and compared
	 * with the activity's current item to decide whether a swipe event applies.
	 */
	int pageViewPosition;
	/**
	 * Last value passed to setUserVisibleHint; onStart uses it to decide whether to push this
	 * page's refresh state to the activity.
	 */
	protected boolean visibleToUser;
	private TextView subtitleView;
	private TextView loadingView;
	ImageSwitcher graphSwitcher;
	/**
	 * requestGraphBitmap queues nothing while either dimension is null, so no graph job can be
	 * requested before both are assigned.
	 */
	Integer requestedGraphWidth;
	Integer requestedGraphHeight;
	private ListView listView;
	private TextView tvColumn1;
	private TextView tvColumn2;
	private TextView tvColumn3;
	/**
	 * True between a matching RefreshStartedEvent and RefreshEndedEvent; it is kept even while the
	 * page is hidden so the indicator can be restored when the page becomes visible.
	 */
	private Boolean refreshing = Boolean.FALSE;

	static
	{
		DEFAULT_INT = 0;
	}

	/**
	 * Sets the inherited applicationContext and store fields; onStart creates a fresh AppDatabase
	 * again each time the fragment starts.
	 */
	public ChartFragment()
	{
		applicationContext = ApplicationContext.getInstance();
		store = new AppDatabase(applicationContext);
	}

	/**
	 * Resolves the column through the repository by the id stored in the arguments and then builds
	 * the log description; it dereferences getArguments(), so it throws if no Bundle is set.
	 */
	final void processArguments()
	{
		mParams = applicationContext.getColumnRepository().getOrCreate(getArguments().getLong("arg_column_id"));
		pageViewPosition = getArguments().getInt("arg_page_view_position");
		// Dates are formatted as yyyyMMdd, so the description changes whenever the column, the day
		// group or either end of the range changes.
		description = mParams.row.scheme.getName() + " " + mParams.row.getName() + " " + mParams.getColumnType() + " " + getDayGroup() + " " + getDateFrom().toString("yyyyMMdd") + " " + getDateTo().toString("yyyyMMdd");
		android.support.v4.media.j_2.a(new StringBuilder(), description, " - processArguments", tag);
	}

	/**
	 * Besides starting the drill activity, this finishes the host activity, so getting back to
	 * this page relies on the bundle pushed onto applicationContext.bundleStack rather than on the
	 * back stack.
	 */
	private void openDrillActivity(Bundle bundle)
	{
		// Remember the current page so the drill activity can come back to it
		Bundle currentPage = createArguments(mParams, getDateFrom(), getDateTo(), null, null, getDayGroup(), getDrillPeriod(), pageViewPosition);
		currentPage.putInt("CURRENT_ITEM", pageViewPosition);
		applicationContext.bundleStack.push(currentPage);
		Intent intent = new Intent(applicationContext, Dynamite_Activity_drill.class);
		intent.putExtras(bundle);
		startActivity(intent);
		activity.finish();
	}

	/**
	 * Only INTRADAY charts of a scheme with systems react to refresh events. The event's system
	 * must match the chart's first system, and the event's date must equal the chart's end date.
	 */
	private boolean refreshThisPage(TimedRecord event)
	{
		// An empty system list returns false at once, which also keeps the get(0) below from
		// throwing.
		boolean refreshable = !mParams.row.scheme.getSystems().isEmpty();
		boolean flag = false;
		if (refreshable)
		{
			// Only the chart's first system is compared.
			DBSystem systemInfo = mParams.row.scheme.getSystems().get(0);
			// Events from any other system are rejected before the column type is checked;
			// getTag() must not return null or equals throws.
			if (!event.getTag().equals(systemInfo.getSystemId()))
			{
				return false;
			}
			if (mParams.getColumnType().equals(ColumnType.INTRADAY))
			{
				// Both instants are cut to midnight in the default time zone, so any event on the
				// chart's end day matches; an event at 14:30 and a chart ending at 23:59:59 the
				// same day both reduce to that midnight.
				DateTime eventDate = new DateTime(event.getTimestamp()).withTimeAtStartOfDay();
				long chartDate = DateTimeUtils.getInstantMillis(new DateTime(getDateTo()).withTimeAtStartOfDay());
				if (eventDate.getMillis() == chartDate)
					flag = true;
			}
		}
		return flag;
	}

	/**
	 * A null bitmap is ignored and leaves the previous image showing; callers in this file pass
	 * null animations, so the image changes without a transition.
	 */
	private void setGraphImage(Bitmap bitmap, Animation inAnimation, Animation outAnimation)
	{
		if (bitmap != null)
		{
			android.support.v4.media.j_2.a(new StringBuilder(), description, " - setImage", tag);
			graphSwitcher.setInAnimation(inAnimation);
			graphSwitcher.setOutAnimation(outAnimation);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(applicationContext.getResources(), bitmap);
			graphSwitcher.setImageDrawable(bitmapDrawable);
		}
	}

	/**
	 * Builds the full argument bundle with the measured size and a force flag, then hands it to
	 * the job queue; the result comes back later as GraphLoadingEvent and GraphReadyEvent carrying
	 * the same arg_graph_filename.
	 */
	final void requestGraphBitmap(boolean forceRegen)
	{
		android.support.v4.media.j_2.a(new StringBuilder(), description, " - triggerGenerateGraphBitmap", tag);
		if (requestedGraphWidth != null && requestedGraphHeight != null)
		{
			Bundle bundle = createArguments(mParams, getDateFrom(), getDateTo(), requestedGraphWidth, requestedGraphHeight, getDayGroup(), getDrillPeriod(), pageViewPosition);
			bundle.putInt("arg_graph_height", requestedGraphHeight.intValue());
			bundle.putInt("arg_graph_width", requestedGraphWidth.intValue());
			bundle.putBoolean("arg_force_regen", forceRegen);
			// The job also receives the current milliseconds of the day.
			taskQueue.addJobInBackground(new GraphJob(bundle, new DateTime().getMillisOfDay()));
		}
	}

	/**
	 * Rebuilds the table from a new ColumnCache for the current column, range, day group and drill
	 * period, then sizes the seven header cells to match the adapter's titles.
	 */
	final void updateDataList()
	{
		Log.w(tag, (new StringBuilder()).append(description).append(" - updateDataList").toString());
		ReadingTimer timer = new ReadingTimer();
		timer.resetStart();
		// The old adapter's cursor is closed before it is replaced, because nothing else releases
		// it once the adapter is swapped.
		if (listAdapter != null)
		{
			Cursor listCursor = listAdapter.getCursor();
			if (listCursor != null)
				listCursor.close();
		}
		ColumnCache listColumns = new ColumnCache(applicationContext, mParams, new DateTime(getDateFrom()), new DateTime(getDateTo()), getDayGroup(), getDrillPeriod());
		listAdapter = new TableCursorAdapter(applicationContext, 0, listColumns);
		listView.setAdapter(listAdapter);
		String s = listAdapter.getColumnTitle(1).trim();
		tvColumn1.setText(s);
		s = listAdapter.getColumnTitle(2).trim();
		tvColumn2.setText(s);
		// A header cell whose title trims to empty gets weight 0 and collapses, and the others
		// share the row; with titles only for columns 1 to 3, cells 2 and 3 keep weight 1 and
		// cells 4 to 7 take no width. Cell 1's weight is left as the layout sets it.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tvColumn2.getLayoutParams();
		lp.weight = 1.0F;
		if (s.isEmpty())
		{
			lp.weight = 0.0F;
		}
		s = listAdapter.getColumnTitle(3).trim();
		tvColumn3.setText(s);
		lp = (LinearLayout.LayoutParams)tvColumn3.getLayoutParams();
		lp.weight = 1.0F;
		if (s.isEmpty())
		{
			lp.weight = 0.0F;
		}
		s = listAdapter.getColumnTitle(4).trim();
		tvColumn4.setText(s);
		lp = (LinearLayout.LayoutParams)tvColumn4.getLayoutParams();
		lp.weight = 1.0F;
		if (s.isEmpty())
		{
			lp.weight = 0.0F;
		}
		s = listAdapter.getColumnTitle(5).trim();
		tvColumn5.setText(s);
		lp = (LinearLayout.LayoutParams)tvColumn5.getLayoutParams();
		lp.weight = 1.0F;
		if (s.isEmpty())
		{
			lp.weight = 0.0F;
		}
		s = listAdapter.getColumnTitle(6).trim();
		tvColumn6.setText(s);
		lp = (LinearLayout.LayoutParams)tvColumn6.getLayoutParams();
		lp.weight = 1.0F;
		if (s.isEmpty())
		{
			lp.weight = 0.0F;
		}
		s = listAdapter.getColumnTitle(7).trim();
		tvColumn7.setText(s);
		lp = (LinearLayout.LayoutParams)tvColumn7.getLayoutParams();
		lp.weight = 1.0F;
		if (s.isEmpty())
		{
			lp.weight = 0.0F;
		}
		((LinearLayout)((ViewGroup)tvColumn7.getParent()).getParent()).requestLayout();
		// The list starts INVISIBLE in onCreateView and is revealed only after its adapter and
		// headers are set.
		loadingView.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
		timer.resetEnd();
		timer.logElapsed("updateDataList");
	}

	/**
	 * Loads the cached PNG named by arg_graph_filename from the cache directory and shows it; when
	 * the file is missing or unreadable it shows the app icon instead.
	 */
	final void updateGraph(Animation inGraphAnimation, Animation outAnimation, boolean forceRegen)
	{
		ReadingTimer timer = new ReadingTimer();
		timer.resetStart();
		String path = ApplicationContext.getInstance().getCacheDirectory() + "/" + getArguments().getString("arg_graph_filename");
		LogHelper.log(new StringBuilder(), description, " - updateGraph = ", path, tag);
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving the memory for a
			// large graph at the cost of alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap graphBitmap = BitmapFactory.decodeFile(path, options);
			if (graphBitmap != null)
			{
				Log.w(tag, new StringBuilder().append(description).append(" - set graph image").toString());
				setGraphImage(graphBitmap, inGraphAnimation, outAnimation);
			} else
			{
				Bitmap bitmap = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ixlavia_icon);
				setGraphImage(bitmap, inGraphAnimation, outAnimation);
				// A missing or undecodable file always forces a regeneration request, even when
				// the caller passed false.
				forceRegen = true;
			}
			if (forceRegen)
				requestGraphBitmap(false);
		}
		catch (OutOfMemoryError oom) {
			android.support.v4.media.j_2.a(new StringBuilder(), description, " - updateGraph OutOfMemoryError", tag);
			Bitmap bitmap1 = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ixlavia_icon);
			setGraphImage(bitmap1, inGraphAnimation, outAnimation);
		} catch (Exception e)
		{
			android.support.v4.media.j_2.a(new StringBuilder(), description, " - updateGraph Exception", tag);
			Bitmap bitmap2 = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ixlavia_icon);
			setGraphImage(bitmap2, inGraphAnimation, outAnimation);
		}
		timer.resetEnd();
		timer.logElapsed("updateGraph");
	}

	/**
	 * Builds the subtitle from the column type ordinal: 0 gives the row name with the "today"
	 * string or the end date in the long-date preference format, 1 prefixes the daily string, 2
	 * prefixes weekly, monthly or yearly by day-group ordinal 1, 2 or 3, and any other case starts
	 * empty.
	 */
	final void updateTitle()
	{
		int columnOrdinal = mParams.getColumnType().ordinal();
		String title;
		if (columnOrdinal != 0)
		{
			if (columnOrdinal != 1)
			{
				if (columnOrdinal == 2)
				{
					int dayGroupOrdinal = getDayGroup().ordinal();
					if (dayGroupOrdinal == 1)
					{
						title = applicationContext.getString(R.string.weekly) + " " + mParams.row.getName();
					} else if (dayGroupOrdinal == 2)
					{
						title = applicationContext.getString(R.string.monthly) + " " + mParams.row.getName();
					} else if (dayGroupOrdinal == 3)
					{
						title = applicationContext.getString(R.string.yearly) + " " + mParams.row.getName();
					} else
					{
						title = "";
					}
				} else
				{
					title = "";
				}
			} else
			{
				title = applicationContext.getString(R.string.daily) + " " + mParams.row.getName();
			}
		} else
		{
			String daytitle = applicationContext.getString(R.string.today);
			// Only an end date on today's calendar day keeps the "today" text; any other day is
			// formatted with the pattern picked from the prefGlobal_LongDateFormat preference.
			if (!new DateTime(getDateTo()).withTimeAtStartOfDay().equals(new DateTime().withTimeAtStartOfDay()))
			{
				daytitle = getDateTo()
						.toString(androidx.room.d_2.B(androidx.room.d_2.y(applicationContext.getIntPref("prefGlobal_LongDateFormat",
						androidx.room.d_2.C(androidx.room.d_2.z())))));
			}
			// The intraday drill wraps the day text in parentheses; every other drill period joins
			// it with a space.
			if (getDrillPeriod().equals(ChartInterval.INTRADAY))
				title = mParams.row.getName() + " (" + daytitle + ")";
			else
				title = mParams.row.getName() + " " + daytitle;
		}
		// Drill ordinals 2, 3 and 4 then append the end date as a week start in the short-date
		// format, a month in the short-month format, or a four-digit year; a title "Solar" at
		// drill ordinal 4 becomes "Solar (yyyy)" with the end year.
		int drillOrdinal = getDrillPeriod().ordinal();
		if (drillOrdinal == 2)
		{
			title = m_2.a(title, " (week ")
					.append(getDateTo()
					.toString(androidx.room.d_2.M(androidx.room.d_2.J(applicationContext.getIntPref("prefGlobal_ShortDateFormat",
					Integer.valueOf(androidx.room.d_2.N(androidx.room.d_2.K()))).intValue())))).append(")").toString();
		} else if (drillOrdinal == 3)
		{
			title = m_2.a(title, " (")
					.append(getDateTo()
					.toString(androidx.room.d_2.R(androidx.room.d_2.O(applicationContext.getIntPref("prefGlobal_ShortMonthFormat",
					Integer.valueOf(androidx.room.d_2.S(androidx.room.d_2.P()))).intValue())))).append(")")
					.toString();
		} else if (drillOrdinal == 4)
		{
			title = m_2.a(title, " (").append(getDateTo().toString("yyyy")).append(")").toString();
		}
		subtitleView.setText(title);
	}

	/**
	 * Builds the Bundle this fragment reads back. The default file name joins column id, column
	 * type, period, drill type and both dates, and the switch below may replace it and, in some
	 * cases, the start date.
	 */
	public static Bundle createArguments(Column thisColumn, DateTime dtFrom, DateTime dtTo, Integer graphWidth,
            Integer graphHeight, SummaryPeriod periodType, ChartInterval drillType, int pageViewPosition)
    {
        Bundle bundle;
        bundle = new Bundle();
        bundle.putLong("arg_column_id", thisColumn.getId());
        if(graphHeight != null)
            bundle.putInt("arg_graph_height", graphHeight.intValue());
        if(graphWidth != null)
            bundle.putInt("arg_graph_width", graphWidth.intValue());
        bundle.putInt("arg_daygroup_type", periodType.ordinal());
        bundle.putInt("arg_drillperiod_type", drillType.ordinal());
        bundle.putInt("arg_page_view_position", pageViewPosition);
        bundle.putLong("arg_date_from_milis", dtFrom.getMillis());
        bundle.putLong("arg_date_to_milis", dtTo.getMillis());
        // The file name is the key that matches graph events to pages, so any two bundles that
        // yield the same name share one cached image and one progress indicator.
        bundle.putString("arg_graph_filename", (new StringBuilder()).append("byo_").append(thisColumn.getId()).append("_").append(thisColumn.getColumnType()).append("_").append(periodType).append("_").append(drillType).append("_").append(dtTo.toString("yyyyMMdd")).append("_").append(dtFrom.toString("yyyyMMdd")).append(".png").toString());
        DateTime midnightTodayDT = (new DateTime(dtTo)).withTimeAtStartOfDay();
        switch(drillType.ordinal())
        {
        default:
            break;

        case 0:
            switch(thisColumn.getColumnType().ordinal())
            {
            case 0:
                bundle.putString("arg_graph_filename", k_2.a("byo_normal_").append(thisColumn.getId()).append("_").append(dtTo.toString("yyyyMMdd")).append(".png").toString());
                break;

            case 1:
                // The start moves to prefDays_Days minus one days before the end's midnight; with
                // the default 60 it goes back 59 days, giving 60 calendar days inclusive, and the
                // file name carries only the column id.
                DateTime firstDayDT = midnightTodayDT.minusDays(ApplicationContext.getInstance().getIntPref("prefDays_Days", 60).intValue() - 1);
                bundle.putString("arg_graph_filename", k_2.a("byo_normal_").append(thisColumn.getId()).append(".png").toString());
                bundle.putLong("arg_date_from_milis", firstDayDT.getMillis());
                break;

            case 2:
                // The file name here omits both dates, so every range for this column and period
                // reuses one image.
                bundle.putString("arg_graph_filename", k_2.a("byo_normal_").append(thisColumn.getId()).append("_").append(periodType).append(".png").toString());
                switch(periodType.ordinal())
                {
                case 3:
                    // Start of the end date's year, then 12 years earlier.
                    bundle.putLong("arg_date_from_milis", midnightTodayDT.dayOfYear().withMinimumValue().minusYears(12).getMillis());
                    break;

                case 2:
                    // First day of the end date's month, then 12 months earlier.
                    bundle.putLong("arg_date_from_milis", midnightTodayDT.dayOfMonth().withMinimumValue().minusMonths(12).getMillis());
                    break;

                case 1:
                    // The Monday of the end date's ISO week minus one day is the Sunday before it,
                    // then 12 weeks earlier.
                    bundle.putLong("arg_date_from_milis", midnightTodayDT.withDayOfWeek(DateTimeConstants.MONDAY).minusDays(1).minusWeeks(12).getMillis());
                    break;

                default:
                    break;
                }
                break;

            default:
                break;
            }
            break;

        case 2:
        case 3:
        case 4:
            // Drill ordinals 2 to 4 keep every field of the default name but use the byo_drill_
            // prefix.
            bundle.putString("arg_graph_filename", k_2.a("byo_drill_").append(thisColumn.getId()).append("_").append(thisColumn.getColumnType()).append("_").append(periodType).append("_").append(drillType).append("_").append(dtTo.toString("yyyyMMdd")).append("_").append(dtFrom.toString("yyyyMMdd")).append(".png").toString());
            break;

        case 1:
            bundle.putString("arg_graph_filename", k_2.a("byo_normal_").append(thisColumn.getId()).append("_").append(dtTo.toString("yyyyMMdd")).append(".png").toString());
            break;
        }
        return bundle;
    }

	public Column getColumn()
	{
		return mParams;
	}

	public DateTime getDateFrom()
	{
		// Each call makes a new DateTime in the default zone from the stored milliseconds, so
		// callers may modify the result freely.
		return new DateTime(getArguments().getLong("arg_date_from_milis"));
	}

	public DateTime getDateTo()
	{
		return new DateTime(getArguments().getLong("arg_date_to_milis"));
	}

	SummaryPeriod getDayGroup()
	{
		// Day group and drill period are stored as ordinals, so reordering either enum's constants
		// changes the meaning of every stored bundle, including those on bundleStack.
		return SummaryPeriod.fromOrdinal(getArguments().getInt("arg_daygroup_type"));
	}

	ChartInterval getDrillPeriod()
	{
		return ChartInterval.fromOrdinal(getArguments().getInt("arg_drillperiod_type"));
	}

	public void setPageViewPosition(int position)
	{
		pageViewPosition = position;
	}

	/**
	 * Resolving the column here means any Bundle passed in must already hold a valid
	 * arg_column_id; onCreate runs processArguments again when it is restored from saved state.
	 */
	@Override
	public void setArguments(Bundle savedInstanceState)
	{
		super.setArguments(savedInstanceState);
		processArguments();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Registered here, after onCreateView has assigned listView, so long presses on rows open
		// the menu built in onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);
	}

	@Override
	public void onAttach(Activity a)
	{
		super.onAttach(a);
		android.support.v4.media.j_2.a(new StringBuilder(), description, " - onAttach", tag);
		// The host must be a Dynamite_Activity_base, or this cast throws; the refresh, pager and
		// current-item calls below all go through it.
		activity = (Dynamite_Activity_base)a;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		// The hint can arrive before the fragment is attached, so the refresh state is pushed only
		// when it is added, visible and has an activity.
		if (!isAdded() || !visibleToUser || activity == null)
		{
			return;
		} else
		{
			activity.setRefreshing(refreshing.booleanValue());
			return;
		}
	}

	/**
	 * Context-menu selections reach every fragment that returns false here, which this method
	 * always does, so the visible-hint check keeps hidden pager pages from acting on another
	 * page's menu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		Column drillColumn;
		SummaryPeriod typeOfSummary = SummaryPeriod.NONE;
		ChartInterval typeOfDrill = ChartInterval.YEAR;
		if (getUserVisibleHint())
		{
			Log.w(tag, new StringBuilder().append(description).append(" - onContextItemSelected - ").append(menuItem.getItemId()).toString());
			// Item ids are the ones added in onCreateContextMenu
			switch(menuItem.getItemId())
			{
			case 1:
				drillColumn = new Column(mParams.row, ColumnType.INTRADAY);
				typeOfDrill = ChartInterval.INTRADAY;
				break;

			case 2:
				drillColumn = new Column(mParams.row, ColumnType.DAILY);
				typeOfDrill = ChartInterval.WEEK;
				break;

			case 3:
				drillColumn = new Column(mParams.row, ColumnType.DAILY);
				typeOfDrill = ChartInterval.MONTH;
				break;

			case 4:
				drillColumn = new Column(mParams.row, ColumnType.DAYGROUP);
				typeOfSummary = SummaryPeriod.WEEK;
				typeOfDrill = ChartInterval.MONTH;
				break;

			case 5:
				drillColumn = new Column(mParams.row, ColumnType.DAILY);
				break;

			case 6:
				drillColumn = new Column(mParams.row, ColumnType.DAYGROUP);
				typeOfSummary = SummaryPeriod.WEEK;
				break;

			case 7:
				drillColumn = new Column(mParams.row, ColumnType.DAYGROUP);
				typeOfSummary = SummaryPeriod.MONTH;
				break;

			default:
				drillColumn = null;
				typeOfDrill = null;
				break;
			}
			if (drillColumn != null)
			{
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
				Cursor row = (Cursor)listAdapter.getItem(info.position);
				// The row's col1Text must match "yyyyMMdd HH:mm:ss" or parseDateTime throws; only
				// its calendar day is kept.
				String timestamp = row.getString(row.getColumnIndexOrThrow("col1Text"));
				DateTime dtFrom = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss").parseDateTime(timestamp).withTimeAtStartOfDay();
				DateTime dtTo;
				// Widen the selected date to the whole period being drilled into
				switch(typeOfDrill.ordinal())
				{
				case 2:
					// Sunday before the ISO Monday, through the following Saturday at 23:59:59;
					// picking a Wednesday gives the Sunday three days earlier through the Saturday
					// after.
					dtFrom = dtFrom.withTimeAtStartOfDay().withDayOfWeek(DateTimeConstants.MONDAY).minusDays(1);
					dtTo = dtFrom.plusDays(7).minusSeconds(1);
					break;

				case 3:
					// From the 1st of the month to its last day at 23:59:59, whatever the month's
					// length.
					dtFrom = dtFrom.withTimeAtStartOfDay().withDayOfMonth(1);
					dtTo = dtFrom.plusMonths(1).minusSeconds(1);
					break;

				case 4:
					DateTime dtSlide = dtFrom.withTimeAtStartOfDay();
					// Day-of-year is set to 1 through the chronology, giving 1 January through 31
					// December at 23:59:59.
					dtFrom = dtSlide.withMillis(dtSlide.getChronology().dayOfYear().set(dtSlide.getMillis(), 1));
					dtTo = dtFrom.plusYears(1).minusSeconds(1);
					break;

				default:
					// Any other drill ordinal leaves the range as the single selected start-of-day
					// instant.
					dtTo = dtFrom;
					break;
				}
				openDrillActivity(createArguments(drillColumn, dtFrom, dtTo, null, null, typeOfSummary, typeOfDrill, pageViewPosition));
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.w(tag, new StringBuilder().append(description).append(" - onCreate - ").append(savedInstanceState).toString());
		if (savedInstanceState != null)
			processArguments();
		// Registration here pairs with unregistration in onDestroy, so this page receives graph,
		// swipe and refresh events for its whole life, even while paused.
		taskQueue = ApplicationContext.getInstance().getRequestQueue();
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		android.support.v4.media.j_2.a(new StringBuilder(), description, " - onCreateView", tag);
		View rootView = inflater.inflate(R.layout.fragment_page, container, false);
		subtitleView = (TextView)rootView.findViewById(R.id.tvSubTitle);
		loadingView = (TextView)rootView.findViewById(R.id.loadingList);
		graphSwitcher = (ImageSwitcher)rootView.findViewById(R.id.imageSwitcher);
		graphProgressBar = (ProgressBar)rootView.findViewById(R.id.graphProgressBar);
		// The factory builds each ImageView the switcher needs; each one is centred and fits the
		// graph.
		graphSwitcher.setFactory  ( () -> {
			ImageView myImageView = new ImageView(ChartFragment.this.applicationContext);
			myImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Each image fills the switcher.
			android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
			myImageView.setLayoutParams(params);
			return myImageView;
		});
		// The listener is given this fragment, which lets graph measurements taken after layout
		// reach this page.
		graphSwitcher.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutMeasureListener(this));
		// The bar stays hidden until a GraphLoadingEvent with this page's file name arrives.
		graphProgressBar.setVisibility(View.INVISIBLE);
		LinearLayout header = (LinearLayout)rootView.findViewById(R.id.dynamite_6_header);
		tvColumn1 = (TextView)rootView.findViewById(R.id.tv_column61);
		tvColumn2 = (TextView)rootView.findViewById(R.id.tv_column62);
		tvColumn3 = (TextView)rootView.findViewById(R.id.tv_column63);
		tvColumn4 = (TextView)rootView.findViewById(R.id.tv_column64);
		tvColumn5 = (TextView)rootView.findViewById(R.id.tv_column65);
		tvColumn6 = (TextView)rootView.findViewById(R.id.tv_column66);
		tvColumn7 = (TextView)rootView.findViewById(R.id.tv_column67);
		// The call sets the whole flag set to underline only.
		tvColumn1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvColumn2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvColumn3.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvColumn4.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvColumn5.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvColumn6.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvColumn7.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		listView = (ListView)rootView.findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		listView.setVisibility(View.INVISIBLE);
		header.setOnClickListener(this);
		RelativeLayout sectionList = (RelativeLayout)rootView.findViewById(R.id.sectionList);
		graphSection = (RelativeLayout)rootView.findViewById(R.id.sectionGraph);
		boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);
		// In landscape the list section and its loading text are removed from layout, leaving the
		// graph section.
		if (isLandscape) {
			sectionList.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		} else
		{
			sectionList.setVisibility(View.VISIBLE);
		}
		SwipeGestureListener swipegesturelistener = new SwipeGestureListener(this);
		GestureDetector chartPagerGesture = new GestureDetector(getActivity(), swipegesturelistener);
		// Swipe gestures on the root view go through SwipeGestureListener, which is given this
		// fragment.
		rootView.setOnTouchListener(new TouchListener(chartPagerGesture));
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		android.support.v4.media.j_2.a(new StringBuilder(), description, " - onDestroy", tag);
		// Unregistration failures are swallowed so the cursor below is still closed.
		try
		{
			EventBus.getDefault().unregister(this);
		}
		catch (Throwable t) {}
		if (listAdapter != null)
		{
			Cursor listCursor = listAdapter.getCursor();
			if (listCursor != null)
				listCursor.close();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		android.support.v4.media.j_2.a(new StringBuilder(), description, " - onPause", tag);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		android.support.v4.media.j_2.a(new StringBuilder(), description, " - onResume", tag);
		// activity.getCurrentItem() is read here, so the fragment must already be attached.
		Log.w(tag, new StringBuilder().append(description).append(" onResume pageViewPosition Activity = ").append(activity.getCurrentItem()).toString());
		Log.w(tag, new StringBuilder().append(description).append(" onResume pageViewPosition Fragment = ").append(pageViewPosition).toString());
		if (getArguments() != null)
		{
			// The column is refreshed before the title, graph and list are rebuilt from it;
			// passing true always queues a new graph job once the graph size is known.
			mParams.refresh();
			updateTitle();
			updateGraph(null, null, true);
			updateDataList();
			if (!mParams.row.scheme.getSystems().isEmpty())
			{
				try
				{
					DateTime endDate = new DateTime(getDateTo());
					// An end date later than now is clamped to now, so a range ending at the end
					// of today schedules updates up to the present moment and a past range uses
					// its own end.
					DateTime refreshDate = endDate.isAfterNow() ? new DateTime() : endDate;
					applicationContext.logInfo("Triggered Refresh", "Refresh Scheme " + mParams.row.scheme.getId());
					mParams.row.scheme.scheduleUpdates(refreshDate.toDate(), false, false, 20);
				}
				catch (Exception e)
				{
					// Scheduling failures are printed and do not stop the resume.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.w(tag, (new StringBuilder()).append(description).append(" - onStart").toString());
		store = new AppDatabase(applicationContext);
		// Re-applies this page's refresh state to the activity indicator when a visible page
		// starts again.
		if (visibleToUser && activity != null) {
			activity.setRefreshing(refreshing.booleanValue());
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onClick(View view)
	{
		// Tapping the table header toggles the graph section between VISIBLE and GONE, and GONE
		// also releases the layout space it took.
		if (view.getId() == R.id.dynamite_6_header)
			if (graphSection.getVisibility() == View.GONE)
			{
				graphSection.setVisibility(View.VISIBLE);
			}
			else
			{
				graphSection.setVisibility(View.GONE);
			}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The activity adds its own items first; the drill items below use ids 1 to 7, which
		// onContextItemSelected maps back to drill targets.
		requireActivity().onCreateContextMenu(menu, v, menuInfo);
		switch(mParams.getColumnType().ordinal())
		{
		case 1:
			// Intraday drilling is withheld only when the scheme has exactly one system and that
			// system reports no live data.
			if (!(mParams.row.scheme.getSystems().size() == 1 && mParams.row.scheme.getSystems().get(0).isNoLiveData()))
				menu.add(Menu.NONE, 1, 1, "Drill to Intraday");
			break;

		case 2:
			// Day-group ordinal 3 offers daily, weekly and monthly (ids 5 to 7), ordinal 2 offers
			// daily and weekly (ids 3 and 4), and ordinal 1 offers daily (id 2).
			switch(getDayGroup().ordinal())
			{
			case 3:
				menu.add(Menu.NONE, 5, 1, "Drill to Daily");
				menu.add(Menu.NONE, 6, 2, "Drill to Weekly");
				menu.add(Menu.NONE, 7, 3, "Drill to Monthly");
				break;

			case 2:
				menu.add(Menu.NONE, 3, 1, "Drill to Daily");
				menu.add(Menu.NONE, 4, 2, "Drill to Weekly");
				break;

			case 1:
				menu.add(Menu.NONE, 2, 1, "Drill to Daily");
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Every page receives the swipe, but only pages whose position differs from the pager's
	 * current item act: they move to the previous or next row and keep the same column type,
	 * dates, day group and drill period.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GraphSwipeEvent graphSwipe)
	{
		Log.w(tag, new StringBuilder().append(description).append(" pageViewPosition Activity = ").append(activity.getCurrentItem()).toString());
		Log.w(tag, new StringBuilder().append(description).append(" pageViewPosition Fragment = ").append(pageViewPosition).toString());
		if (pageViewPosition != activity.getCurrentItem())
		{
			android.support.v4.media.j_2.a(new StringBuilder(), description, " do graphSwipe", tag);
			Row newRow;
			if (graphSwipe.directionToZero)
			{
				newRow = mParams.row.getPreviousRow();
			} else
			{
				newRow = mParams.row.getNextRow();
			}
			ColumnType type = mParams.getColumnType();
			Column newColumn = new Column(newRow, type);
			mParams = newColumn;
			Column column = mParams;
			// The new bundle overwrites the existing argument keys, so the file name and column id
			// follow the new row before processArguments resolves the column through the
			// repository.
			Bundle bundle = createArguments(column, getDateFrom(), getDateTo(), null, null, getDayGroup(), getDrillPeriod(), pageViewPosition);
			if (getArguments() != null)
				getArguments().putAll(bundle);
			processArguments();
			activity.getPagerAdapter().loadItem(mParams.getId());
			updateTitle();
			updateGraph(null, null, false);
			updateDataList();
		} else
		{
			android.support.v4.media.j_2.a(new StringBuilder(), description, " ignore graphSwipe", tag);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		Column drillColumn;
		// A tap drills to a single day: column type ordinal 1 opens intraday unless the scheme has
		// one no-live-data system, and ordinal 2 opens daily with a week, month or year drill
		// chosen by day-group ordinal 1, 2 or 3.
		ChartInterval typeOfDrill = ChartInterval.NONE;
		SummaryPeriod typeOfSummary = SummaryPeriod.NONE;
		switch(mParams.getColumnType().ordinal())
		{
		case 1:
			if (!(mParams.row.scheme.getSystems().size() == 1 && mParams.row.scheme.getSystems().get(0).isNoLiveData()))
			{
				Row intradayRow = mParams.row;
				ColumnType intradayColumn = ColumnType.INTRADAY;
				drillColumn = new Column(intradayRow, intradayColumn);
				typeOfDrill = ChartInterval.INTRADAY;
			}
			else
			{
				drillColumn = null;
			}
			break;

		case 2:
			Row dailyRow = mParams.row;
			ColumnType dailyColumn = ColumnType.DAILY;
			drillColumn = new Column(dailyRow, dailyColumn);
			switch(getDayGroup().ordinal())
			{
			case 1:
				typeOfDrill = ChartInterval.WEEK;
				break;

			case 2:
				typeOfDrill = ChartInterval.MONTH;
				break;

			case 3:
				typeOfDrill = ChartInterval.YEAR;
				break;

			default:
				break;
			}
			break;

		default:
			drillColumn = null;
			break;
		}
		if (drillColumn != null)
		{
			DateTimeFormatter df = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss");
			Cursor row = (Cursor)listAdapter.getItem(position);
			String timestamp = row.getString(row.getColumnIndexOrThrow("col1Text"));
			DateTime dt = df.parseDateTime(timestamp).withTimeAtStartOfDay();
			// Both range ends are the same start-of-day instant, so any widening to a week, month
			// or year is not done in this method.
			openDrillActivity(createArguments(drillColumn, dt, dt, null, null, typeOfSummary, typeOfDrill, pageViewPosition));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GraphLoadingEvent graphLoading)
	{
		// File names encode column and dates, so only the page whose own graph is being rendered
		// shows the bar; this page's arguments must hold a file name or equals throws.
		String filename1 = getArguments().getString("arg_graph_filename");
		String filename2 = graphLoading.arguments.getString("arg_graph_filename");
		if (filename1.equals(filename2))
			graphProgressBar.setVisibility(View.VISIBLE);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GraphReadyEvent graphReady)
	{
		String filename1 = getArguments().getString("arg_graph_filename");
		String filename2 = graphReady.arguments.getString("arg_graph_filename");
		if (filename1.equals(filename2))
		{
			String tagGraph = tag;
			Log.w(tagGraph, new StringBuilder().append(description).append(" do updateGraph - ").append(getArguments().getString("arg_graph_filename")).toString());
			// Passing false reloads the newly written file without queuing another job, unless the
			// file still cannot be decoded; the list is rebuilt as well.
			graphProgressBar.setVisibility(View.INVISIBLE);
			updateGraph(null, null, false);
			updateDataList();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshStartedEvent refreshStarted)
	{
		if (!refreshThisPage(refreshStarted.getInfo()))
		{
			return;
		} else
		{
			Log.w(tag, (new StringBuilder()).append(description).append("onEvent-IxlaVia_RefreshStarted").toString());
			if (getUserVisibleHint())
				activity.setRefreshing(true);
			// Set even when hidden, so setUserVisibleHint and onStart can show the indicator
			// later.
			refreshing = Boolean.TRUE;
			return;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshEndedEvent refreshEnded)
	{
		if (refreshThisPage(refreshEnded.getInfo()))
		{
			android.support.v4.media.j_2.a(new StringBuilder(), description, " - onEvent-IxlaVia_RefreshEnded", tag);
			applicationContext.logConditional("Action Refresh", k_2.a("Refresh Scheme ").append(mParams.row.scheme.getId()).toString(), Boolean.TRUE);
			if (getUserVisibleHint())
				activity.setRefreshing(false);
			refreshing = Boolean.FALSE;
			// The finished refresh may have changed the data, so a new graph is requested with the
			// force flag set to false.
			requestGraphBitmap(false);
		}
	}
}
