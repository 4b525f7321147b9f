/*
 * A DialogFragment form for one tariff. onAttach keeps the host as the ResultListener;
 * onCreateView inflates the form, titles it by mode, sends OK, Cancel and the date button to one
 * listener built with this dialog, and fills the fields. The views, database and system are kept
 * in fields for that listener to read when it saves. The effective date goes onto the button as
 * text and is read back from there with formatter, so the two must stay in the same pattern.
 */
package au.id.mcdonalds.ixlavia;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.energy.AppDatabase;
import app.energy.DBSystem;
import app.energy.Tariff;
import app.view.ResultListener;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Adds, edits or copies one tariff of the system arg_system_id, as arg_system_tariff_mode says
 * ("ADD", "EDIT" or "COPY" of arg_system_tariff_id). OK and Cancel go through
 * ActivityClickListener, which saves and then calls the host's ResultListener.
 */
public class TariffEditDialog extends DialogFragment {

    /**
     * The effective-date button shows the date in this form, and OK reads it back with it.
     */
    static final DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MMM-yyyy");

    String logTag = "TariffEditDialog";
    AppDatabase database;
    DBSystem system;
    ResultListener callbacks;

    Button okButton;
    Button cancelButton;
    Button effectiveDateButton;
    EditText dailyChargeField;
    EditText exportRateField;
    EditText importPeakField;
    EditText importShoulderField;
    EditText importHighShoulderField;
    EditText importOffpeakField;
    EditText descriptionField;
    CheckBox compareCheckBox;

    /**
     * One listener serves all three buttons.
     */
    private final View.OnClickListener clickListener = new ActivityClickListener(this);

    /**
     * The picker gives a zero-based month; the button shows the date picked.
     */
    final DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, dayOfMonth) ->
            effectiveDateButton.setText(formatter.print(new DateTime(year, month + 1, dayOfMonth, 0, 0)));

    /**
     * A host that does not implement ResultListener fails the cast below with ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must take the result.
        callbacks = (ResultListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tariff_edit, container, false);

        // Any mode other than "EDIT" or "COPY", a missing one included, is treated as an add: the
        // title becomes "Add Tariff", and the fields start empty.
        String mode = getArguments().getString("arg_system_tariff_mode");
        getDialog().setTitle(("EDIT".equals(mode) ? "Edit" : ("COPY".equals(mode) ? "Copy" : "Add")) + " Tariff");

        okButton = view.findViewById(R.id.btnOk);
        cancelButton = view.findViewById(R.id.btnCancel);
        effectiveDateButton = view.findViewById(R.id.btnEffectiveDate);
        dailyChargeField = view.findViewById(R.id.etDailyCharge);
        exportRateField = view.findViewById(R.id.etExportRate);
        importPeakField = view.findViewById(R.id.etImportPeak);
        importShoulderField = view.findViewById(R.id.etImportShoulder);
        importHighShoulderField = view.findViewById(R.id.etImportHighShoulder);
        importOffpeakField = view.findViewById(R.id.etImportOffpeak);
        descriptionField = view.findViewById(R.id.etDescription);
        compareCheckBox = view.findViewById(R.id.chkCompare);

        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        effectiveDateButton.setOnClickListener(clickListener);

        ApplicationContext app = (ApplicationContext) getActivity().getApplicationContext();
        database = app.getRepository();
        // Today's date is the default, and edit and copy overwrite it below with the stored
        // tariff's start date.
        effectiveDateButton.setText(formatter.print(new DateTime()));
        try {
            // If the system or tariff cannot be loaded, the catch logs it and the form is returned
            // with whatever was filled so far.
            system = app.getStatsCache().getOrCreateById(getArguments().getLong("arg_system_id"));
            // Edit and copy start from the stored tariff; add starts empty, dated today.
            if ("EDIT".equals(mode) || "COPY".equals(mode)) {
                // Copy loads the stored tariff the same way as edit; the two differ only in the
                // title here.
                Tariff tariff = new Tariff(database, system, getArguments().getLong("arg_system_tariff_id"));
                // The stored date is printed with the same formatter that OK reads back with.
                effectiveDateButton.setText(formatter.print(tariff.getDateFrom()));
                // Each number goes into its field as String.valueOf text.
                dailyChargeField.setText(String.valueOf(tariff.getDailyService()));
                exportRateField.setText(String.valueOf(tariff.getExportRate()));
                importPeakField.setText(String.valueOf(tariff.getImportRatePeak()));
                importShoulderField.setText(String.valueOf(tariff.getImportRateShoulder()));
                importHighShoulderField.setText(String.valueOf(tariff.getImportRateHighShoulder()));
                importOffpeakField.setText(String.valueOf(tariff.getImportRateOffPeak()));
                descriptionField.setText(tariff.getDescription());
                compareCheckBox.setChecked(tariff.isCompare());
            }
        } catch (Exception e) {
            // The failure is logged only, so the dialog still opens.
            Log.e(logTag, "onCreateView", e);
        }
        return view;
    }
}
