package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * IxlaVia settings page. It only loads its XML and sets the activity title.
 */
@SuppressWarnings("deprecation")
public class PreferencesWithHeaders$IxlaViaFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_ixlavia);

        final Activity theActivity = this.getActivity();
        theActivity.setTitle(R.string.ixlavia_org);
    }
}
