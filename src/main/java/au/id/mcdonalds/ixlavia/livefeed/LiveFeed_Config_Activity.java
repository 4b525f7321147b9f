/*
 * Edits a live feed's name and its generation and consumption sources. onCreate loads the record
 * by the arg_livefeed_id extra and resolves both stored mappings into SourceConfig objects; the
 * type spinners change a source's type through SourceTypeListener, and the source buttons open
 * dialogs whose results come back through onRestore. Nothing reaches the stored record until OK in
 * ClickDispatcher saves it.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.base.Activity_base;
import app.energy.LiveFeedRecord;
import app.livefeed.StateRestorable;
import sources.SourceConfig;

public class LiveFeed_Config_Activity extends Activity_base implements StateRestorable{

    /**
     * These package-private fields are read and replaced directly by ClickDispatcher and
     * SourceTypeListener.
     */
    LiveFeedRecord liveFeed;
    SourceConfig generationSource;
    SourceConfig consumptionSource;
    EditText feedName;
    TextView genSourceText;
    TextView conSourceText;
    Button okButton;
    Button cancelButton;
    Button genSourceButton;
    Button conSourceButton;
    /**
     * Type codes indexed by spinner position; SourceTypeListener parses the entry at the selected
     * position as an integer.
     */
    String[] typeValues;


    /**
     * Called when a source dialog closes: the returned JSON is rebuilt and resolved, and
     * ARG_SOURCE_TYPE decides which source and label it replaces; a value matching neither
     * constant changes nothing.
     */
    @Override
    public void onRestore(Bundle args) {
            SourceConfig newSource = new SourceConfig(appContext, args.getString(SourceConfigFragment.ARG_SOURCE_JSON));
            if (args.getInt(SourceConfigFragment.ARG_SOURCE_TYPE)==SourceConfigFragment.GENERATION)
            {
                generationSource = newSource.resolve();
                genSourceText.setText(generationSource.getDisplayName());
            }
            if (args.getInt(SourceConfigFragment.ARG_SOURCE_TYPE)==SourceConfigFragment.CONSUMPTION)
            {
                consumptionSource = newSource.resolve();
                conSourceText.setText(consumptionSource.getDisplayName());
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.livefeed_config_activity);

        // ID 0 is used when the extra is missing.
        liveFeed = new LiveFeedRecord(appManager, getIntent().getLongExtra("arg_livefeed_id", 0));
        consumptionSource = new SourceConfig(appContext,liveFeed.getConsumptionMapping()).resolve();
        generationSource = new SourceConfig(appContext,liveFeed.getGenerationMapping()).resolve();

        this.setTitle("Livefeed Configuration");

        feedName = (EditText) findViewById(R.id.etFeedName);
        genSourceText = (TextView) findViewById(R.id.tvGenSource);
        conSourceText = (TextView) findViewById(R.id.tvConSource);
        okButton = (Button) findViewById(R.id.btOk);
        cancelButton = (Button) findViewById(R.id.btCancel);
        genSourceButton = (Button) findViewById(R.id.btGenSource);
        conSourceButton = (Button) findViewById(R.id.btConSource);

        // All four buttons share one dispatcher, which tells them apart by identity.
        genSourceButton.setOnClickListener(click_listener);
        conSourceButton.setOnClickListener(click_listener);
        okButton.setOnClickListener(click_listener);
        cancelButton.setOnClickListener(click_listener);

        feedName.setText(liveFeed.getName());
        genSourceText.setText(generationSource.getDisplayName());
        conSourceText.setText(consumptionSource.getDisplayName());

        typeValues = getResources().getStringArray(R.array.livefeed_type_values);

        Spinner spinner = (Spinner) findViewById(R.id.spGenSourceType);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.livefeed_type_strings, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // The spinner's starting position is derived from the source's stored type.
        spinner.setSelection(androidx.room.d_2.s(generationSource.getType()));

        // Kind 0 makes the listener edit the generation source.
        spinner.setOnItemSelectedListener(new SourceTypeListener(this,0));

        spinner = (Spinner) findViewById(R.id.spConSourceType);
        // Create an ArrayAdapter using the string array and a default spinner layout
        adapter = ArrayAdapter.createFromResource(this,
                R.array.livefeed_type_strings, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        spinner.setSelection(androidx.room.d_2.s(consumptionSource.getType()));

        // Any kind other than 0 reaches the listener's consumption branch.
        spinner.setOnItemSelectedListener(new SourceTypeListener(this,1));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Initialized with the instance, before onCreate runs, so it is ready when the buttons are
     * wired.
     */
    private View.OnClickListener click_listener = new ClickDispatcher(this);


}
