/*
 * Settings page that only inflates the optional-extras preferences from XML and sets the host
 * activity's title; it holds no state and listens for no changes.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@SuppressWarnings("deprecation")
public class PreferencesWithHeaders$ExtrasFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_extras);

        final Activity theActivity = this.getActivity();
        theActivity.setTitle(R.string.optional_extras);
    }
}
