package au.id.mcdonalds.ixlavia.prefererences;

import android.os.Bundle;

import au.id.mcdonalds.ixlavia.R;

public class DayGroup_PreferenceFragment extends Base_PreferenceFragment {

    // nothing to show, just add the preferences
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_daygroup);
     }

    /**
     * Nothing to refresh. The base class still calls this on resume and on every change.
     */
    @Override
    void updateSummary() {
        // nothing to update
    }

}
