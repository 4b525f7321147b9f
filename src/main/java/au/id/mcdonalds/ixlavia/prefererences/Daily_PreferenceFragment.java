/*
 * Preference screen built from preferences_daily whose only dynamic part shows the days value as
 * its own summary.
 */
package au.id.mcdonalds.ixlavia.prefererences;

import android.os.Bundle;
import android.preference.EditTextPreference;

import au.id.mcdonalds.ixlavia.R;

public class Daily_PreferenceFragment extends Base_PreferenceFragment {

    private EditTextPreference daysPref;

    @Override
    void updateSummary() {
        // Shows the current text as the summary, so a stored value of 7 reads as 7. It relies on
        // onCreate having found the preference first.
        daysPref.setSummary(daysPref.getText());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_daily);
        daysPref = (EditTextPreference)getPreferenceScreen().findPreference("prefDays_Days");
    }


}
