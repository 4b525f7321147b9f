/*
 * Selection listener for the two spinners on the widget edit screen. Index 0 marks the type
 * spinner, whose position decides whether the graph width and height fields are enabled and filled
 * from the stored config. Both spinners refresh the colour labels through updateLabels, using the
 * current type and mode positions.
 */
package au.id.mcdonalds.ixlavia.widget;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final WidgetEditConfig_Activity activity;
    public final int index;

    /**
     * Every index keeps the same activity; index 0 means the type spinner and any other value the
     * mode spinner.
     */
    public SpinnerItemSelectedListener(WidgetEditConfig_Activity boundActivity, int index) {
        this.index=index;
        switch (index) {
            case 0:
                this.activity = boundActivity;
                return;
            case 1:
                this.activity = boundActivity;
                return;
            default:
                this.activity = boundActivity;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        int value;

        switch (index) {
            case 0:
                // Positions 1 to 4 map to values 2 to 5 and any other position to 1, so position 3
                // gives 4.
                switch (pos) {
                    case 1:
                        value = 2;
                        break;
                    case 2:
                        value = 3;
                        break;
                    case 3:
                        value = 4;
                        break;
                    case 4:
                        value = 5;
                        break;
                    default:
                        value = 1;
                }
                // When enabled, the fields are reloaded from the stored config, so sizes typed but
                // not yet saved are replaced each time this branch runs.
                if (androidx.room.d_2.r(value, 2) || androidx.room.d_2.r(value, 3) || androidx.room.d_2.r(value, 4) || androidx.room.d_2.r(value, 5)) {
                    activity.graphWidthText.setEnabled(true);
                    activity.graphHeightText.setEnabled(true);
                    activity.graphWidthText.setText(String.valueOf(activity.widgetConfig.getGraphWidth()));
                    activity.graphHeightText.setText(String.valueOf((activity.widgetConfig.getGraphHeight())));
                } else {
                    activity.graphWidthText.setEnabled(false);
                    activity.graphHeightText.setEnabled(false);
                }
                // The new type position is paired with the mode spinner's current position, and
                // the mode branch below does the reverse.
                WidgetEditConfig_Activity.updateLabels(activity, pos, activity.modeSpinner.getSelectedItemPosition());
                return;
            default:
                WidgetEditConfig_Activity.updateLabels(activity, activity.typeSpinner.getSelectedItemPosition() , pos);
                return;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }
}
