/*
 * Lets the user choose a column type (intraday, daily or day group), an axis slot from 1 to 4, and
 * one of three display panes, each through a group of toggles. onResume loads the axis, its column
 * and the chart row from arg_axis_id, checks the toggles that match, restores the display toggles
 * from the arguments and then calls updateAxis. updateAxis builds a new Column on the chart row
 * and a new Axis on that column from the checked toggles, then writes the axis id and display
 * flags back into the same arguments bundle. ClickHandler shares the package-private toggles and
 * listener, keeps each group to a single selection, calls updateAxis and passes the arguments to
 * the SeriesListener.
 */
package app.chart2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.room.d_2;

import app.byo.Axis;
import app.byo.Column;
import app.byo.ColumnType;
import app.byo.Row;
import app.ui.BaseFragment;
import au.id.mcdonalds.ixlavia.R;

public class AxisSelectorFragment extends BaseFragment {

	/**
	 * Helper objects used to track the current view.
	 */
	private Axis axis;

    /**
     * This is replaced on each updateAxis call by a newly built Column.
     */
    private Column series;

    /**
     * Loaded in onResume and used as the parent of every Column that updateAxis creates, so
     * onResume must run before any click.
     */
    private Row chart;

	/**
	 * Axis listener.
	 */
    SeriesListener listener = NO_OP_LISTENER;

    /**
     * One handler built with kind 0 serves all ten toggles and tells them apart by view identity.
     */
    private final View.OnClickListener clickListener = new ClickHandler(this);

    /**
     * The listener is reset to this instance in onDetach so that later clicks do not reach a
     * detached activity.
     */
    private static final SeriesListener NO_OP_LISTENER = new NoOpSeriesListener();

    /**
     * These are package-private because ClickHandler reads and checks them directly.
     */
    ToggleButton intradayToggle;
    ToggleButton dayToggle;
    ToggleButton daygroupToggle;

    ToggleButton leftOneToggle;
    ToggleButton leftTwoToggle;
    ToggleButton rightOneToggle;
    ToggleButton rightTwoToggle;

    ToggleButton formatToggle;
    ToggleButton seriesToggle;
    ToggleButton previewToggle;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A null activity also fails this check and throws.
		if (!(activity instanceof SeriesListener)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

        listener = (SeriesListener) activity;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the axis id argument is required
        if (!getArguments().containsKey("arg_axis_id")) {
            throw new IllegalStateException("ARG_AXIS_ID is missing");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// read controls from the view
		View view = inflater.inflate(R.layout.fragment_row_column_axis_selector, container, false);

        // data source toggle buttons
        intradayToggle = (ToggleButton) view.findViewById(R.id.toggle_intraday);
        dayToggle = (ToggleButton) view.findViewById(R.id.toggle_day);
        daygroupToggle = (ToggleButton) view.findViewById(R.id.toggle_daygroup);

        // axis toggle buttons
        leftOneToggle = (ToggleButton) view.findViewById(R.id.toggle_l1);
        leftTwoToggle = (ToggleButton) view.findViewById(R.id.toggle_l2);
        rightOneToggle = (ToggleButton) view.findViewById(R.id.toggle_r1);
        rightTwoToggle = (ToggleButton) view.findViewById(R.id.toggle_r2);

        // display toggle buttons
        formatToggle = (ToggleButton) view.findViewById(R.id.toggle_format);
        seriesToggle = (ToggleButton) view.findViewById(R.id.toggle_series);
        previewToggle = (ToggleButton) view.findViewById(R.id.toggle_preview);

        // data source toggle buttons
        intradayToggle.setOnClickListener(clickListener);
        dayToggle.setOnClickListener(clickListener);
        daygroupToggle.setOnClickListener(clickListener);

        // axis toggle buttons
        leftOneToggle.setOnClickListener(clickListener);
        leftTwoToggle.setOnClickListener(clickListener);
        rightOneToggle.setOnClickListener(clickListener);
        rightTwoToggle.setOnClickListener(clickListener);

        // display toggle buttons
        formatToggle.setOnClickListener(clickListener);
        seriesToggle.setOnClickListener(clickListener);
        previewToggle.setOnClickListener(clickListener);

		return view;
	}

    @Override
    public void onDetach() {
        super.onDetach();

        listener = NO_OP_LISTENER;
    }

    @Override
    public void onResume() {
        super.onResume();

        // load the axis, its series and the chart row
        axis = applicationContext.getAxisRepository().getOrCreate(getArguments().getLong("arg_axis_id"));
        // The column comes from the axis's column row id, and the chart row comes from that
        // column's row id, so this order is required.
        series = applicationContext.getColumnRepository().getOrCreate(axis.getColumnRowId());
        chart = applicationContext.getRowStore().getOrCreate(series.getRowId());

        // highlight if necessary
        if (series.getColumnType().equals(ColumnType.INTRADAY)) {
            // These calls only check toggles and never clear one, so any toggle checked earlier
            // keeps its state.
            intradayToggle.setChecked(true);
        }
        if (series.getColumnType().equals(ColumnType.DAILY)) {
            dayToggle.setChecked(true);
        }
        if (series.getColumnType().equals(ColumnType.DAYGROUP)) {
            daygroupToggle.setChecked(true);
        }
        // The slot numbers 1 to 4 passed to d_2.r are the same numbers updateAxis assigns for l1,
        // l2, r1 and r2.
        if (d_2.r(axis.getType(), 1)) {
            leftOneToggle.setChecked(true);
        }
        if (d_2.r(axis.getType(), 2)) {
            leftTwoToggle.setChecked(true);
        }
        if (d_2.r(axis.getType(), 3)) {
            rightOneToggle.setChecked(true);
        }
        if (d_2.r(axis.getType(), 4)) {
            rightTwoToggle.setChecked(true);
        }
        // The keys are present only after updateAxis or the caller has written them; when a key is
        // absent, the toggle keeps its current state.
        if (getArguments().containsKey("arg_cas_format_selected")) {
            formatToggle.setChecked(getArguments().getBoolean("arg_cas_format_selected"));
        }
        if (getArguments().containsKey("arg_cas_series_selected")) {
            seriesToggle.setChecked(getArguments().getBoolean("arg_cas_series_selected"));
        }
        if (getArguments().containsKey("arg_cas_preview_selected")) {
            previewToggle.setChecked(getArguments().getBoolean("arg_cas_preview_selected"));
        }

        // Runs even without a click, so every resume builds a new series and axis and rewrites
        // arg_axis_id.
        updateAxis();
    }

    /**
     * Within each group, a later checked toggle overrides an earlier one; for example, if day and
     * day group were both checked, DAYGROUP wins. When none is checked, the defaults are INTRADAY
     * and slot 1.
     */
    final void updateAxis() {

        // determine selections

        ColumnType ct = ColumnType.INTRADAY;
        if (intradayToggle.isChecked()) {
            ct = ColumnType.INTRADAY;
        }
        if (dayToggle.isChecked()) {
            ct = ColumnType.DAILY;
        }
        if (daygroupToggle.isChecked()) {
            ct = ColumnType.DAYGROUP;
        }

        int at = 1;
        if (leftOneToggle.isChecked()) {
            at = 1;
        }
        if (leftTwoToggle.isChecked()) {
            at = 2;
        }
        if (rightOneToggle.isChecked()) {
            at = 3;
        }
        if (rightTwoToggle.isChecked()) {
            at = 4;
        }

        // create the series and axis implied by the values selected

        series = new Column(chart, ct);
        // The axis id from this new Axis replaces arg_axis_id, so the next onResume loads this
        // axis.
        axis = new Axis(series, at);

        // store the selections in the arguments

        getArguments().putLong("arg_axis_id", axis.getId());
        // The three display flags are stored so that onResume can restore them after the fragment
        // is recreated.
        getArguments().putBoolean("arg_cas_format_selected", formatToggle.isChecked());
        getArguments().putBoolean("arg_cas_series_selected", seriesToggle.isChecked());
        getArguments().putBoolean("arg_cas_preview_selected", previewToggle.isChecked());
    }
}
