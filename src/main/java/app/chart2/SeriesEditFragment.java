/*
 * Edits one chart series. onStart loads the series, its axis and that axis's column, then fills
 * text fields, spinners and colour swatches from the stored values; onPause compares each widget
 * with the series, writes back only what differs, saves and tells the host activity. Spinner
 * positions become stored codes through parallel string arrays read from resources, and colours
 * travel as integer strings in the swatch views' tags, which ColourPickerListener updates through
 * the shared ClickHandler. The host activity must implement SeriesEditCallbacks, and the arguments
 * must carry arg_series_id.
 */
package app.chart2;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import app.byo.Axis;
import app.byo.Column;
import app.byo.ColumnType;
import app.byo.Series;
import app.cursor.BaseCursorAdapter;
import app.cursor.BindingCursorAdapter;
import app.energy.DBSystem;
import app.text.EditTextWatcher;
import app.ui.BaseFragment;
import au.id.mcdonalds.ixlavia.R;

public class SeriesEditFragment extends BaseFragment {
	
	/**
	 * Placeholder so callbacks is never null before onAttach; onAttach replaces it with the
	 * activity.
	 */
	private static final SeriesEditCallbacks EMPTY_CALLBACKS = new NoOpSeriesEditCallbacks();
	
	private Column column;
	private Axis axis;
	private Series series;
	
	/**
	 * Set at the end of onStart; when true, onPause writes nothing back.
	 */
	private boolean readOnly;
	
	private EditText labelEdit;
	private EditText factorEdit;
	private EditText shiftEdit;
	private EditText gridFormatEdit;
	/**
	 * Kept so onStart can remove the previous watcher before adding a new one; otherwise each
	 * restart would stack another watcher on the same field.
	 */
	private EditTextWatcher gridFormatWatcher;
	/**
	 * Cursor behind the system spinner, closed when a later onStart installs a different one.
	 */
	private Cursor systemCursor;
	private Spinner systemSpinner;
	private Spinner measureSpinner; 
	/**
	 * Each values array runs parallel to its spinner's display strings: position n of the spinner
	 * stands for values[n].
	 */
	private String[] measureValues;

	private Spinner rendererSpinner; 
	private String[] rendererValues;
	
	/**
	 * Package-visible so ColourPickerListener can set their tags and backgrounds.
	 */
	TextView lineColourView;
	TextView pointColourView;
	TextView fillColourView;
	
	private Spinner lineTypeSpinner;
	private String[] lineTypeValues;
	private Spinner pointTypeSpinner;
	private String[] pointTypeValues;
	private Spinner fillTypeSpinner;
	private String[] fillTypeValues;
	private Spinner gridColumnSpinner;
	private String[] gridColumnValues;
	
	private SeriesEditCallbacks callbacks = EMPTY_CALLBACKS;

	/**
	 * One handler serves all three swatches and holds this fragment as its target.
	 */
	private final View.OnClickListener colourClickListener = new ClickHandler(this);
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must implement the callbacks, so a wrong host fails on attach rather than
		// at the first save.
		if (!(activity instanceof SeriesEditCallbacks)) { throw new IllegalStateException("Activity must implement fragment's callbacks."); }
		this.callbacks = (SeriesEditCallbacks) activity;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		// Checked here so a missing id fails on creation; onStart reads it with getLong, which
		// would otherwise return 0.
		if (!arguments.containsKey("arg_series_id")) { throw new IllegalStateException("ARG_SERIES_ID is missing"); }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_series_edit, container, false);
		
		labelEdit = (EditText) view.findViewById(R.id.txtLabel);
		factorEdit = (EditText) view.findViewById(R.id.txtFactor);
		shiftEdit = (EditText) view.findViewById(R.id.txtShift);
		gridFormatEdit = (EditText) view.findViewById(R.id.txtGridFormat);
		systemSpinner = (Spinner) view.findViewById(R.id.spSystem);
		measureSpinner = (Spinner) view.findViewById(R.id.spMeasure);
		
		rendererSpinner = (Spinner) view.findViewById(R.id.spRenderer);
		
		lineTypeSpinner = (Spinner) view.findViewById(R.id.spLineType);
		pointTypeSpinner = (Spinner) view.findViewById(R.id.spPointType);
		fillTypeSpinner = (Spinner) view.findViewById(R.id.spFillType);
		gridColumnSpinner = (Spinner) view.findViewById(R.id.spGridColumn);
		
		lineColourView = (TextView) view.findViewById(R.id.txtLineColour);
		pointColourView = (TextView) view.findViewById(R.id.txtPointColour);
		fillColourView = (TextView) view.findViewById(R.id.txtFillColour);
		
		// Keeps the soft keyboard hidden when the screen opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		return view;
	}


	@Override
	public void onStart() {
		super.onStart();
		
		// Loaded in onStart rather than onCreate, so each return to the screen shows the stored
		// state. The chain from series to axis to column decides which measure list is offered
		// below.
		series = applicationContext.getSeriesRepository().getOrCreate( getArguments().getLong("arg_series_id"));
		axis = applicationContext.getAxisRepository().getOrCreate(series.getAxisRowId());
		column = applicationContext.getColumnRepository().getOrCreate(axis.getColumnRowId());
			
		labelEdit.setText(String.valueOf(series.getLabel()));
		factorEdit.setText(String.valueOf(series.getFactor()));
		shiftEdit.setText(String.valueOf(series.getPeriodShift()));
		gridFormatEdit.setText(String.valueOf(series.getListFormat()));

		if (gridFormatWatcher != null) { gridFormatEdit.removeTextChangedListener(gridFormatWatcher); }
		gridFormatWatcher = new EditTextWatcher(gridFormatEdit);
		gridFormatEdit.addTextChangedListener(gridFormatWatcher);

		// Get all systems
		Cursor cursor = store.getSystemCursor();
		String[] from = new String [] {"name"};
		int[] to = new int [] {android.R.id.text1};

		BaseCursorAdapter adapter = new BindingCursorAdapter( applicationContext,
						android.R.layout.simple_spinner_item,
						cursor,
						from,
						to,
						1);
		
		adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		systemSpinner.setAdapter (adapter);
		// The previous cursor is closed only after the spinner holds the new adapter, and only if
		// it is a different object from the new cursor.
		if (systemCursor != null && systemCursor != cursor) { systemCursor.close(); }
		systemCursor = cursor;
		if (series.getSystemRowId() != null) {
			try {
				DBSystem system = applicationContext.getStatsCache().getOrCreateById(series.getSystemRowId());
				int position = 0;
				String systemName = system.getName();
				// Scans every row and keeps the last one whose name equals the series' system
				// name; with no match the selection stays at position 0. Any exception, such as a
				// missing name column, is printed and leaves that default.
				for (int n=0; n<systemSpinner.getCount(); n++) {
					Cursor item = (Cursor) systemSpinner.getAdapter().getItem(n);
					if (item.getString(item.getColumnIndexOrThrow("name")).equals(systemName)) {
						position = n;
					}
				}
				systemSpinner.setSelection(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		ArrayAdapter<CharSequence> adapter2 = null;
		// INTRADAY and DAILY columns each get their own measure list, and every other type gets
		// the daygroup list. measureValues is switched together with the adapter, so onPause reads
		// codes from the same list that is shown.
		if (column.getColumnType().equals(ColumnType.INTRADAY)) {
			adapter2 = ArrayAdapter.createFromResource(getActivity(), 
					R.array.byo_series_intraday_enum_strings, 
					android.R.layout.simple_spinner_item);
			measureValues = getResources().getStringArray(R.array.byo_series_intraday_enum_values);
		} else if (column.getColumnType().equals(ColumnType.DAILY)) {
			adapter2 = ArrayAdapter.createFromResource(getActivity(), 
					R.array.byo_series_daily_enum_strings, 
					android.R.layout.simple_spinner_item);
			measureValues = getResources().getStringArray(R.array.byo_series_daily_enum_values);
		} else {
			adapter2 = ArrayAdapter.createFromResource(getActivity(), 
					R.array.byo_series_daygroup_enum_strings, 
					android.R.layout.simple_spinner_item);
			measureValues = getResources().getStringArray(R.array.byo_series_daygroup_enum_values);
		}
		adapter2.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		measureSpinner.setAdapter (adapter2);
		// The starting position comes from the measure's group, while onPause writes back the code
		// found in measureValues at the selected position.
		measureSpinner.setSelection(series.getMeasure().getGroup());
		

		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), 
				R.array.byo_series_renderer_type_strings, 
				android.R.layout.simple_spinner_item);
		rendererValues = getResources().getStringArray(R.array.byo_series_renderer_type_values);
		adapter3.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		rendererSpinner.setAdapter (adapter3);
		rendererSpinner.setSelection(androidx.room.d_2.k0(series.getRendererType()));
		
		// All three swatches share colourClickListener.
		lineColourView.setOnClickListener(colourClickListener);
		pointColourView.setOnClickListener(colourClickListener);
		fillColourView.setOnClickListener(colourClickListener);
		
		lineColourView.setBackgroundColor(series.getLineColour());
		pointColourView.setBackgroundColor(series.getPointColour());
		fillColourView.setBackgroundColor(series.getFillColour());
		
		// Each tag holds its colour as a decimal string, for example opaque red -65536 becomes
		// "-65536". onPause parses it back with Integer.valueOf, so the tags must be set before
		// any pause that writes.
		lineColourView.setTag(series.getLineColour().toString());
		pointColourView.setTag(series.getPointColour().toString());
		fillColourView.setTag(series.getFillColour().toString());
		
		
		ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), 
				R.array.byo_series_line_type_strings, 
				android.R.layout.simple_spinner_item);
		lineTypeValues = getResources().getStringArray(R.array.byo_series_line_type_values);
		adapter4.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		lineTypeSpinner.setAdapter (adapter4);
		// The stored line type is used directly as the spinner position; the point, fill and grid
		// column spinners below do the same.
		lineTypeSpinner.setSelection(series.getLineType());
		
		
		ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), 
				R.array.byo_series_point_type_strings, 
				android.R.layout.simple_spinner_item);
		pointTypeValues = getResources().getStringArray(R.array.byo_series_point_type_values);
		adapter5.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		pointTypeSpinner.setAdapter (adapter5);
		pointTypeSpinner.setSelection(series.getPointType());
		
		
		ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(), 
				R.array.byo_series_fill_type_strings, 
				android.R.layout.simple_spinner_item);
		fillTypeValues = getResources().getStringArray(R.array.byo_series_fill_type_values);
		adapter6.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		fillTypeSpinner.setAdapter (adapter6);
		fillTypeSpinner.setSelection(series.getFillType());
		
		
		ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(), 
				R.array.byo_series_grid_column_strings, 
				android.R.layout.simple_spinner_item);
		gridColumnValues = getResources().getStringArray(R.array.byo_series_grid_column_values);
		adapter7.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		gridColumnSpinner.setAdapter (adapter7);
		gridColumnSpinner.setSelection(series.getListColumn());
		
		// With no arg_view_mode argument the screen is read-only; otherwise the argument's value
		// decides.
		readOnly = true;
        if (getArguments().containsKey("arg_view_mode")) {
        	this.readOnly = getArguments().getBoolean("arg_view_mode");
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();

		// series is still null if onStart never ran, and then the widgets hold nothing to write
		// back.
		if (series == null) { return; }
		
		if (readOnly) { return; }
		
		// Write back every changed field; save only if something changed
		boolean seriesDirty = false;

		seriesDirty = updateStringProperty("label", series.getLabel(), labelEdit.getText().toString()) || seriesDirty;
		seriesDirty = updateStringProperty("factor", series.getFactor().toString(), factorEdit.getText().toString()) || seriesDirty;
		seriesDirty = updateStringProperty("period_shift", series.getPeriodShift().toString(), shiftEdit.getText().toString()) || seriesDirty;
		
		// The spinner's item ids are the system cursor's row ids. getSelectedItemId returns a
		// primitive long, so idx is boxed and never null; only the stored id can be null, which
		// the conditional handles.
		Long id = series.getSystemRowId();
    	Long idx = systemSpinner.getSelectedItemId();
    	if (id == null ? idx != null : !id.equals(idx)) {
    		series.setLongValue("system_rowid", idx);
    		seriesDirty = true;
    	}
		// Positions map to codes through the values arrays: for example, position 2 of
		// measureSpinner gives Integer.valueOf(measureValues[2]). An entry that is not an integer
		// throws NumberFormatException here.
		seriesDirty = updateIntegerProperty("type", Integer.valueOf(series.getMeasure().getCode()), Integer.valueOf(measureValues[measureSpinner.getSelectedItemPosition()])) || seriesDirty;
		seriesDirty = updateIntegerProperty("rendererType", Integer.valueOf(androidx.room.d_2.k0(series.getRendererType())), Integer.valueOf(rendererValues[rendererSpinner.getSelectedItemPosition()])) || seriesDirty;
		// Colours are read from the swatch tags, which hold either the loaded colour or the one
		// last chosen in ColourPickerListener.
		seriesDirty = updateIntegerProperty("lineColour", series.getLineColour(), Integer.valueOf(lineColourView.getTag().toString())) || seriesDirty;
		seriesDirty = updateIntegerProperty("pointColour", series.getPointColour(), Integer.valueOf(pointColourView.getTag().toString())) || seriesDirty;
		seriesDirty = updateIntegerProperty("fillColour", series.getFillColour(), Integer.valueOf(fillColourView.getTag().toString())) || seriesDirty;
		seriesDirty = updateIntegerProperty("lineType", series.getLineType(), Integer.valueOf(lineTypeValues[lineTypeSpinner.getSelectedItemPosition()])) || seriesDirty;
		seriesDirty = updateIntegerProperty("pointType", series.getPointType(), Integer.valueOf(pointTypeValues[pointTypeSpinner.getSelectedItemPosition()])) || seriesDirty;
		seriesDirty = updateIntegerProperty("fillType", series.getFillType(), Integer.valueOf(fillTypeValues[fillTypeSpinner.getSelectedItemPosition()])) || seriesDirty;
		seriesDirty = updateIntegerProperty("listColumn", series.getListColumn(), Integer.valueOf(gridColumnValues[gridColumnSpinner.getSelectedItemPosition()])) || seriesDirty;
		seriesDirty = updateStringProperty("listFormat", String.valueOf(series.getListFormat()), gridFormatEdit.getText().toString()) || seriesDirty;

		// Saved and reported only when at least one property differed, so leaving an untouched
		// screen causes no write and no callback.
		if (seriesDirty) {
			series.save();
			callbacks.onSeriesSaved(series);
		}
		
		return;
	}

	/**
	 * Returns whether the value changed and, if it did, stores newValue under key. oldValue must
	 * not be null, since equals is called on it. A stored label "A" against a typed "A" leaves the
	 * series untouched and returns false.
	 */
	private boolean updateStringProperty(String key, String oldValue, String newValue) {
		boolean updated = false;
		if (!oldValue.equals(newValue)) {
			updated = true;
			series.setValue(key, newValue);
		}
		return updated;
	}

	/**
	 * Works like updateStringProperty but is null-aware on the old side: null against 5 writes 5
	 * and returns true, while 5 against 5 returns false.
	 */
	private boolean updateIntegerProperty(String key, Integer oldValue, Integer newValue) {
		boolean updated = false;
		if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
			series.setIntValue(key, newValue);
			updated = true;
		}
		return updated;
	}

}
