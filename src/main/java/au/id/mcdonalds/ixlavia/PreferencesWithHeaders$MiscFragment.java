/*
 * Settings page for miscellaneous options that shows the chosen keep-screen-on entry as that
 * list's summary. It registers as a change listener on the application's prefs in onResume and
 * unregisters in onPause. Its change handler is empty, so the summary is refreshed only when the
 * page resumes.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

@SuppressWarnings("deprecation")
public class PreferencesWithHeaders$MiscFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference keepScreenOnPreference;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_miscellaneous);

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        keepScreenOnPreference = (ListPreference) getPreferenceScreen().findPreference("prefKeepScreenOn");

        final Activity theActivity = this.getActivity();
        theActivity.setTitle(R.string.miscellaneous);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferencesWithHeaders.pvApplication.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getEntry gives the label for the stored value; it relies on keepScreenOnPreference
        // having been looked up after the XML was loaded in onCreate.
        this.keepScreenOnPreference.setSummary(this.keepScreenOnPreference.getEntry());
        PreferencesWithHeaders.pvApplication.prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
    }

}
