/*
 * Settings page that only inflates the date-format preferences from XML and sets the host
 * activity's title; it keeps no state and registers no listener.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@SuppressWarnings("deprecation")
public class PreferencesWithHeaders$DateFormatsFragment extends PreferenceFragment {

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_dateformats);

        final Activity theActivity = this.getActivity();
        theActivity.setTitle(R.string.date_formats);
    }
}
