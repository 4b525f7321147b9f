/*
 * Edits one axis's range label, label format and bar render style, plus the intraday time range
 * type of the column that the axis belongs to. The host activity must be an AxisListener, and the
 * arguments must carry arg_axis_id. onCreateView finds the controls. onStart loads the axis and
 * its column, fills the fields and spinners, and reads the view mode. When not in view mode,
 * onPause writes the form back through setValue. If any of the four values differs from what was
 * stored, onPause saves both records and reports the axis to the listener.
 */
package app.chart2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.room.d_2;

import app.byo.Axis;
import app.byo.Column;
import app.ui.BaseFragment;
import au.id.mcdonalds.ixlavia.R;
import app.text.EditTextWatcher;

/**
 * Contains the axis format fragment.
 */
public class AxisFormatFragment extends BaseFragment {

	/**
	 * Store helper axis to update form.
	 */
	private Axis axis;

	/**
	 * Series associated with this axis.
	 */
	private Column series;

	/**
	 * Axis listener.
	 */
	private AxisListener listener = NO_OP_LISTENER;

	/**
	 * Static fields are set when the class loads, so the instance field initialiser above already
	 * sees this shared instance and the listener is never null.
	 */
	private static final AxisListener NO_OP_LISTENER = new NoOpAxisListener();

	/**
	 * These are set in onCreateView and read in onStart and onPause, so the view must exist before
	 * either of those runs.
	 */
	private EditText labelEdit;
	private EditText labelFormatEdit;
	private Spinner barStyleSpinner;
	private Spinner timeRangeSpinner;
	/**
	 * Starts as true in onStart unless arg_view_mode is present; while true, onPause writes
	 * nothing back.
	 */
	private boolean viewMode;
	/**
	 * Each array runs parallel to its spinner's display strings, and the selected position indexes
	 * it; for example, position 2 stores element 2.
	 */
	private String[] barStyleValues;
	private String[] timeRangeValues;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A null activity also fails this check and throws.
		if (!(activity instanceof AxisListener)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		listener = (AxisListener) activity;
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
		View view = inflater.inflate(R.layout.fragment_axis_format, container, false);

		labelEdit = (EditText) view.findViewById(R.id.txtLabel);
		labelFormatEdit = (EditText) view.findViewById(R.id.txtLabelFormat);

		barStyleSpinner = (Spinner) view.findViewById(R.id.spBarRenderStyle);
		timeRangeSpinner = (Spinner) view.findViewById(R.id.spIntradayTimeRangeType);

		// keep the soft keyboard hidden
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		labelFormatEdit.addTextChangedListener(new EditTextWatcher(labelFormatEdit));

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		// The axis is loaded only in onStart, so this return avoids touching it before then.
		if (axis == null) {
			return;
		}

		// nothing to do on pause if view mode is true
		if (viewMode) {
			return;
		}

		boolean rangeLabelChanged;
		// Each change flag compares the value read back through the getter after setValue, not the
		// raw text, so any conversion that setValue makes is what counts.
		String originalLabel = axis.getRangeLabel();
		axis.setValue("rangelabel", labelEdit.getText().toString());
		rangeLabelChanged = !axis.getRangeLabel().equals(originalLabel);

		boolean labelFormatChanged;
		String originalFormat = axis.getLabelFormat();
		axis.setValue("labelFormat", labelFormatEdit.getText().toString());
		labelFormatChanged = !axis.getLabelFormat().equals(originalFormat);

		boolean axisTypeChanged;
		int originalType = axis.getBarRendererStyle();
		axis.setValue("barRendererStyle", barStyleValues[barStyleSpinner.getSelectedItemPosition()]);
		// The flag is the negation of d_2.r applied to the new and original style values.
		axisTypeChanged = !d_2.r(axis.getBarRendererStyle(), originalType);

		boolean seriesTimeRangeTypeChanged;
		// This value lives on the column record, not the axis, which is why onPause also saves the
		// column.
		int originalTimeRangeType = series.getIntradayTimeRangeType();
		series.setValue("intradayTimeRangeType", timeRangeValues[timeRangeSpinner.getSelectedItemPosition()]);
		seriesTimeRangeTypeChanged = !d_2.r(series.getIntradayTimeRangeType(), originalTimeRangeType);

		boolean formatOrTimeRangeChanged = false;
		// A change to any one of the four values is enough to trigger the save.
		if (rangeLabelChanged ||
				labelFormatChanged ||
				axisTypeChanged ||
				seriesTimeRangeTypeChanged) {
			formatOrTimeRangeChanged = true;
		}

		// save the modified series if changed
		if (formatOrTimeRangeChanged) {
			// Both records are saved even if only one of them changed, and then the listener is
			// called; when nothing changed, nothing is saved or reported.
			series.save();
			axis.save();
			listener.onAxisChanged(axis);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// read axis record row and series associated with the axis
		long axisId = getArguments().getLong("arg_axis_id");

		axis = applicationContext.getAxisRepository().getOrCreate(axisId);
		// The column is looked up by the axis's column row id, so the axis must be loaded first.
		series = applicationContext.getColumnRepository().getOrCreate(axis.getColumnRowId());

		// String.valueOf turns a null label into the text "null".
		labelEdit.setText(String.valueOf(axis.getRangeLabel()));
		labelFormatEdit.setText(String.valueOf(axis.getLabelFormat()));

		// axis types
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.byo_axis_bar_render_style_strings, android.R.layout.simple_spinner_item);
		// The values array must have the same order and length as the display array, or the index
		// used in onPause reads the wrong value.
		barStyleValues = getResources().getStringArray(R.array.byo_axis_bar_render_style_values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		barStyleSpinner.setAdapter(adapter);
		// The spinner position comes from d_2.d0 of the stored style, not from the style value
		// itself.
		barStyleSpinner.setSelection(d_2.d0(axis.getBarRendererStyle()));

		// series time range types
		ArrayAdapter<CharSequence> adapterTimeRangeType = ArrayAdapter.createFromResource(getActivity(), R.array.byo_column_intraday_time_range_type_strings, android.R.layout.simple_spinner_item);
		timeRangeValues = getResources().getStringArray(R.array.byo_column_intraday_time_range_type_values);
		adapterTimeRangeType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeRangeSpinner.setAdapter(adapterTimeRangeType);
		timeRangeSpinner.setSelection(d_2.i0(series.getIntradayTimeRangeType()));

		// view mode unless the arguments say otherwise
		viewMode = true;
		// This is read on every onStart, so a changed argument takes effect the next time the
		// fragment starts.
		if (getArguments().containsKey("arg_view_mode")) {
			viewMode = getArguments().getBoolean("arg_view_mode");
		}
	}
}
