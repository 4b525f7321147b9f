/*
 * Settings page for automatic refresh timing. It shows each list's chosen entry as that list's
 * summary, and it asks the application to reschedule its update job when either timing value
 * changes. On API 23 and up it also logs whether the app is exempt from battery optimization. The
 * listener is registered on the application's prefs in onResume and removed in onPause.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.util.Log;

@SuppressWarnings("deprecation")
public class PreferencesWithHeaders$AutoUpdateFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference refreshMinutesPreference;
    private ListPreference refreshDelayPreference;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_autoupdate);

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        refreshMinutesPreference = (ListPreference) getPreferenceScreen().findPreference("prefAutoUpdateRefreshMinutes");
        refreshDelayPreference = (ListPreference) getPreferenceScreen().findPreference("prefAutoUpdateRefreshDelay");

        // isIgnoringBatteryOptimizations exists only from API 23, hence the version check; the
        // result is only logged and nothing here acts on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String packageName = PreferencesWithHeaders.pvApplication.getPackageName();
            final PowerManager pm = (PowerManager) PreferencesWithHeaders.pvApplication.getSystemService(Context.POWER_SERVICE);

            boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(packageName);

            Log.d("MARK1", "pm.isIgnoringBatteryOptimizations(" + packageName + ") = " + isIgnoringBatteryOptimizations);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferencesWithHeaders.pvApplication.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getEntry returns the displayed label for the stored value, so the summary shows the
        // readable choice. It is set here so the summaries are correct each time the page comes
        // back to the foreground.
        refreshMinutesPreference.setSummary(refreshMinutesPreference.getEntry());
        refreshDelayPreference.setSummary(refreshDelayPreference.getEntry());
        PreferencesWithHeaders.pvApplication.prefs.registerOnSharedPreferenceChangeListener(this);

        final Activity theActivity = this.getActivity();
        theActivity.setTitle(R.string.auto_update);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key != null) {
            // Only the two timing keys rebuild the schedule; other keys fall through to the
            // summary refresh alone.
            if (key.equals("prefAutoUpdateRefreshMinutes") || key.equals("prefAutoUpdateRefreshDelay")) {
                    PreferencesWithHeaders.pvApplication.logInfo("Preferences_Activity", "Reinitialise Auto Update Job");
                    PreferencesWithHeaders.pvApplication.scheduleAutoUpdate();
            }

            // Both summaries are redrawn for every non-null key, not only the key that changed,
            // which keeps them in step.
            refreshMinutesPreference.setSummary(refreshMinutesPreference.getEntry());
            refreshDelayPreference.setSummary(refreshDelayPreference.getEntry());
        }
    }

}
