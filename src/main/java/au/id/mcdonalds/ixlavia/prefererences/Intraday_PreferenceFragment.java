/*
 * Preference screen for intraday plotting. It shows the chosen mode's entry as the mode summary
 * and locks whichever of the average and instant plot checkboxes is the only one ticked.
 */
package au.id.mcdonalds.ixlavia.prefererences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import au.id.mcdonalds.ixlavia.R;

public class Intraday_PreferenceFragment extends Base_PreferenceFragment {

    private ListPreference modePref;
    private CheckBoxPreference averagePref;
    private CheckBoxPreference instantPref;


    @Override
    void updateSummary() {
        modePref.setSummary(modePref.getEntry());
        // A checkbox that is the only one ticked is disabled, so it cannot be unticked as well;
        // with both ticked, or neither, both are enabled again. For example, average on and
        // instant off disables average.
        if (averagePref.isChecked() && !instantPref.isChecked())
            averagePref.setEnabled(false);
        else if (!averagePref.isChecked() && instantPref.isChecked())
            instantPref.setEnabled(false);
        else {
            averagePref.setEnabled(true);
            instantPref.setEnabled(true);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_intraday);
        modePref = (ListPreference)getPreferenceScreen().findPreference("prefIntraday_Mode");
        averagePref = (CheckBoxPreference)getPreferenceScreen().findPreference("prefIntraday_PlotAverage");
        instantPref = (CheckBoxPreference)getPreferenceScreen().findPreference("prefIntraday_PlotInstant");
     }

}
