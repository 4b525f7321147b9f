/*
 * Handles every click on the widget edit screen. A colour field opens an AmbilWarnaDialog seeded
 * with that slot's stored colour, with a ColourPickedListener carrying the slot index. OK copies
 * the spinner choices, the colour tags and, when enabled, the graph size into the widget config,
 * saves it, queues a background WidgetJob for the widget's system and closes the screen. Cancel
 * closes without saving.
 */
package au.id.mcdonalds.ixlavia.widget;

import android.view.View;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;

import app.model.Token;
import app.widget.WidgetJob;

import yuku.ambilwarna.AmbilWarnaDialog;

class ConfigClickListener implements View.OnClickListener {

    /**
     * Activity whose fields are read and written here; ColourPickedListener reaches them through
     * this reference.
     */
    final WidgetEditConfig_Activity activity;

    ConfigClickListener(WidgetEditConfig_Activity boundActivity) {
        this.activity = boundActivity;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.txtColour1) {
            // The dialog starts from the stored colour, not from a colour picked earlier in this
            // session. Index 0 routes the result to the first colour field.
            AmbilWarnaDialog dialog = new AmbilWarnaDialog(v.getContext(), activity.widgetConfig.getColourGeneration(), false, new ColourPickedListener(this, 0));
            dialog.show();
        } else if (v.getId() == R.id.txtColour2) {
            AmbilWarnaDialog dialog2 = new AmbilWarnaDialog(v.getContext(), activity.widgetConfig.getColourConsumption(), false, new ColourPickedListener(this, 1));
            dialog2.show();
        } else if (v.getId() == R.id.txtColour3) {
            AmbilWarnaDialog dialog3 = new AmbilWarnaDialog(v.getContext(), activity.widgetConfig.getColourInstant(), false, new ColourPickedListener(this, 2));
            dialog3.show();
        } else if (v.getId() == R.id.txtColour4) {
            AmbilWarnaDialog dialog4 = new AmbilWarnaDialog(v.getContext(), activity.widgetConfig.getColourAverage(), false, new ColourPickedListener(this, 3));
            dialog4.show();
        } else if (v.getId() == R.id.btnOk) {
            // save selected data
            activity.widgetConfig.setValue("widgetType", activity.typeValues[activity.typeSpinner.getSelectedItemPosition()]);
            // Spinner positions index straight into the value arrays loaded in onStart, so mode
            // position 2 saves modeValues[2].
            activity.widgetConfig.setValue("widgetMode", activity.modeValues[activity.modeSpinner.getSelectedItemPosition()]);
            activity.widgetConfig.setValue("colourGeneration", activity.colour1Text.getTag().toString());
            activity.widgetConfig.setValue("colourConsumption", activity.colour2Text.getTag().toString());
            activity.widgetConfig.setValue("colourInstant", activity.colour3Text.getTag().toString());
            activity.widgetConfig.setValue("colourAverage", activity.colour4Text.getTag().toString());
            // The size fields are saved only while enabled, a state set by the type spinner's
            // listener. When they are disabled, the stored sizes are left unchanged.
            if (activity.graphWidthText.isEnabled()) {
                activity.widgetConfig.setValue("graphWidth", activity.graphWidthText.getText().toString());
                activity.widgetConfig.setValue("graphHeight", activity.graphHeightText.getText().toString());
            }
            activity.widgetConfig.save();
            // Kickoff update of this widget data.
            Token token = new Token(activity.system.getSystemId());
            // The token comes from the system loaded in onStart, so the job targets the widget's
            // system rather than the widget id.
            ApplicationContext.getInstance().getRequestQueue().addJobInBackground(new WidgetJob(token));
            activity.finish();
        } else if (v.getId() == R.id.btnCancel) {
            activity.finish();
        }
    }
}
