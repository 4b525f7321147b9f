/*
 * Settings page that loads the about screen from XML and shows the app version as the summary of
 * its version entry. The summary is refreshed whenever a shared preference changes while the page
 * is listening. Listening is switched on in onResume and off in onPause through the application's
 * prefs.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

@SuppressWarnings("deprecation")
public class PreferencesWithHeaders$AboutFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference versionPref;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_about);

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Kept so that onResume and the change listener can rewrite its summary; preferences_about
        // must define this key or those calls fail.
        versionPref = getPreferenceScreen().findPreference("prefAbout_Version");
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferencesWithHeaders.pvApplication.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        versionPref.setSummary(PreferencesWithHeaders.pvApplication.getVersionName());
        PreferencesWithHeaders.pvApplication.prefs.registerOnSharedPreferenceChangeListener(this);

        final Activity theActivity = this.getActivity();
        theActivity.setTitle(R.string.about);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is skipped; any other key refreshes the version summary.
        if (key != null) {
            versionPref.setSummary(PreferencesWithHeaders.pvApplication.getVersionName());
        }
    }

}
