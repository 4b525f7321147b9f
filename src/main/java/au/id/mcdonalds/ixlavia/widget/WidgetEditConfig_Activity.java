/*
 * Detail screen for one widget's settings, opened with the widget id in the WidgetId extra.
 * onCreate inflates the layout, binds the views and attaches one ConfigClickListener to the
 * buttons and colour fields. onStart loads the widget config and its system, fills the type and
 * mode spinners from the 1x1 or 2x1 resource arrays and shows the stored colours. The listener
 * classes in this package read and write the package-private fields directly, and updateLabels
 * renames the colour labels to fit the chosen type.
 */
package au.id.mcdonalds.ixlavia.widget;

import app.energy.AppDatabase;
import app.energy.DBSystem;
import app.energy.WidgetConfig;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;

public class WidgetEditConfig_Activity extends Activity {
    /**
     * Loaded in onStart; both listener classes read it, and the OK button saves it.
     */
    WidgetConfig widgetConfig;
    DBSystem system;
    ApplicationContext app;

    private Bundle extras;
    private TextView systemNameText;
    private TextView systemIdText;
    /**
     * Graph size inputs enabled or disabled by the type spinner's listener; OK saves them only
     * while they are enabled.
     */
    TextView graphWidthText;
    TextView graphHeightText;
    /**
     * Colour fields whose background shows a colour and whose tag holds it; OK saves each tag's
     * toString().
     */
    TextView colour1Text;
    TextView colour2Text;
    TextView colour3Text;
    TextView colour4Text;
    private TextView generationLabel;
    private TextView consumptionLabel;
    private TextView instantLabel;
    private TextView averageLabel;
    Spinner modeSpinner;
    Spinner typeSpinner;
    private Button okButton;
    private Button cancelButton;

    /**
     * Stored values behind each spinner entry, loaded from the array matching the widget size; the
     * spinner position is the array index.
     */
    String[] typeValues;
    String[] modeValues;

    /**
     * One listener serves all buttons and colour fields and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new ConfigClickListener(this);


    // update the colour labels to match the selected widget type
    static void updateLabels(WidgetEditConfig_Activity activity, int typePosition, int modePosition) {

        // Generation and consumption labels are reset first, so switching away from type 1 undoes
        // the power labels that type 1 sets.
        activity.generationLabel.setText(activity.app.getString(R.string.generation));
        activity.consumptionLabel.setText(activity.app.getString(R.string.consumption));

        // Type position 0 uses the instant and average strings, 1 uses fixed power and energy
        // labels, and 2 to 4 use the par and target strings. Any other position leaves the last
        // two labels as they were.
        switch(typePosition) {

            case 0:
                activity.instantLabel.setText(activity.app.getString(R.string.instant));
                activity.averageLabel.setText(activity.app.getString(R.string.average));
                break;

            case 1:
                activity.generationLabel.setText("Generation Power");
                activity.consumptionLabel.setText("Consumption Power");
                activity.instantLabel.setText("Generation Energy");
                activity.averageLabel.setText("Consumption Energy");
                break;

            case 2:
            case 3:
            case 4:
                activity.instantLabel.setText(activity.app.getString(R.string.par));
                activity.averageLabel.setText(activity.app.getString(R.string.target));
                break;
        }

    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        app = (ApplicationContext)getApplicationContext();
        // An AppDatabase is created before the caches are used; the instance is not kept.
        new AppDatabase(app);
        setContentView(R.layout.widget_edit);
        extras = getIntent().getExtras();
        setTitle(R.string.widget_configuration);

        WindowManager.LayoutParams lp = getWindow().getAttributes(); // get the current parameters
        // The window width is set to match its parent, so the form spans the screen width.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // set layout width
        getWindow().setAttributes(lp); // set new params

        systemNameText = (TextView) findViewById(R.id.txtSystemName);
        systemIdText = (TextView) findViewById(R.id.txtSystemId);
        graphWidthText= (TextView) findViewById(R.id.txtGraphWidth);
        graphHeightText = (TextView) findViewById(R.id.txtGraphHeight);
        colour1Text = (TextView) findViewById(R.id.txtColour1);
        colour2Text = (TextView) findViewById(R.id.txtColour2);
        colour3Text = (TextView) findViewById(R.id.txtColour3);
        colour4Text = (TextView) findViewById(R.id.txtColour4);

        generationLabel = (TextView) findViewById(R.id.txtColour1Label);
        consumptionLabel = (TextView) findViewById(R.id.txtColour2Label);
        instantLabel = (TextView) findViewById(R.id.txtColour3Label);
        averageLabel = (TextView) findViewById(R.id.txtColour4Label);

        modeSpinner = (Spinner) findViewById(R.id.spWidgetMode);
        typeSpinner = (Spinner) findViewById(R.id.spWidgetType);
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);

        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        colour1Text.setOnClickListener(clickListener);
        colour2Text.setOnClickListener(clickListener);
        colour3Text.setOnClickListener(clickListener);
        colour4Text.setOnClickListener(clickListener);
        // The keyboard stays hidden when the screen opens, even though the size fields are
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The config is looked up each time the screen starts, keyed by the WidgetId string
            // that ConfigureActivityBase passes.
            widgetConfig = app.getWidgetCache().getOrCreateByKey(extras.getString("WidgetId"));
            // Listeners go on before the adapters and selections below, so the screen's first
            // selection events already reach them.
            typeSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 0));
            modeSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 1));
            // The system is fetched by the config's system id, so the widget must have been given
            // a system before this screen opens.
            system = app.getStatsCache().getOrCreateByName(widgetConfig.getSystemId());
            systemIdText.setText(system.getSystemId());
            systemNameText.setText(system.getDisplayName());
            // populate spinners and set defaults from persisted values
            ArrayAdapter<CharSequence> adapter;
            // Only a size of exactly "1x1" uses the 1x1 arrays; any other size, including "2x1",
            // uses the 2x1 ones.
            if (widgetConfig.getWidgetSize().equals("1x1")) {
                adapter = ArrayAdapter.createFromResource(this, R.array.widgetTypes11_enum_strings, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                typeSpinner.setAdapter(adapter);
                typeValues = getResources().getStringArray(R.array.widgetTypes11_enum_values);
                // The stored type passes through d_2.a0 here, and through d_2.b0 for other sizes,
                // to give the spinner position. Each spinner's string array and value array must
                // stay in matching order.
                typeSpinner.setSelection(androidx.room.d_2.a0(widgetConfig.getWidgetType()));
                adapter = ArrayAdapter.createFromResource(this, R.array.widgetModes11_enum_strings, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                modeSpinner.setAdapter(adapter);
                modeValues = getResources().getStringArray(R.array.widgetModes11_enum_values);
                modeSpinner.setSelection(androidx.room.d_2.F(widgetConfig.getWidgetMode()));

            }
            else {
                adapter = ArrayAdapter.createFromResource(this, R.array.widgetTypes21_enum_strings, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                typeSpinner.setAdapter(adapter);
                typeValues = getResources().getStringArray(R.array.widgetTypes21_enum_values);
                typeSpinner.setSelection(androidx.room.d_2.b0(widgetConfig.getWidgetType()));
                adapter = ArrayAdapter.createFromResource(this, R.array.widgetModes21_enum_strings, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                modeSpinner.setAdapter(adapter);
                modeValues = getResources().getStringArray(R.array.widgetModes21_enum_values);
                modeSpinner.setSelection(androidx.room.d_2.G(widgetConfig.getWidgetMode()));
            }
            colour1Text.setBackgroundColor(widgetConfig.getColourGeneration());
            colour2Text.setBackgroundColor(widgetConfig.getColourConsumption());
            colour3Text.setBackgroundColor(widgetConfig.getColourInstant());
            colour4Text.setBackgroundColor(widgetConfig.getColourAverage());
            // Tags start as Integer objects, while ColourPickedListener sets strings. OK saves
            // tag.toString(), so -65536 is saved as "-65536" either way.
            colour1Text.setTag(Integer.valueOf(widgetConfig.getColourGeneration()));
            colour2Text.setTag(Integer.valueOf(widgetConfig.getColourConsumption()));
            colour3Text.setTag(Integer.valueOf(widgetConfig.getColourInstant()));
            colour4Text.setTag(Integer.valueOf(widgetConfig.getColourAverage()));

        }
        catch (Exception e) {
            // Any failure while loading is only logged and may leave the screen partly filled.
            Log.e("WidgetEditConfig_Act", "onStart", e);
        }
    }

}
