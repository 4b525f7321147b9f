/*
 * Settings page for graph options. When a graph setting changes, it writes the current time into
 * one or more of three date keys (prefIntraday_Date, prefDaily_Date, prefDayGroup_Date), recording
 * when the settings behind each graph group last changed. The listener is registered on the
 * application's prefs in onResume and removed in onPause, so only changes made while the page is
 * visible are stamped.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class PreferencesWithHeaders$GraphingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_graphing);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferencesWithHeaders.pvApplication.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferencesWithHeaders.pvApplication.prefs.registerOnSharedPreferenceChangeListener(this);

        final Activity theActivity = this.getActivity();
        theActivity.setTitle(R.string.graph_options);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Keys appear in several groups, so one change can stamp several dates. For example,
        // prefGraphing_YAxisBest stamps all three, prefDays_Days stamps only the daily date, and
        // prefIntraday_PlotYesterdayEnergy stamps only the intraday date. All writes go through
        // one editor that is applied once at the end.
        if (s != null) {
            SharedPreferences.Editor editor = PreferencesWithHeaders.pvApplication.prefs.edit();
            if (
                s.equals("prefGraphing_YAxisBest") ||
                s.equals("prefGraphing_WattsFormatter") ||
                s.equals("prefGraphing_PlotEstimate") ||

                s.equals("prefIntraday_PlotTemperature") ||
                s.equals("prefIntraday_PlotYesterdayEnergy") ||
                s.equals("prefIntraday_PlotInsolationEnergy") ||
                s.equals("prefIntraday_PlotInsolationPower")
                ) {
                    // IntraDay parameters changed, so store the current time.
                    editor.putLong("prefIntraday_Date", Calendar.getInstance().getTimeInMillis());
            }

            if (
                    s.equals("prefGraphing_YAxisBest") ||
                    s.equals("prefGraphing_WattsFormatter") ||
                    s.equals("prefGraphing_PlotEstimate") ||
                    s.equals("prefDayGroup_PlotInsolationEnergy") ||

                    s.equals("prefDays_Days") ||

                    s.equals("prefIntraday_PlotLastYearsAverage")
                    ) {
                        // Daily parameters changed, so store the current time.
                        editor.putLong("prefDaily_Date", Calendar.getInstance().getTimeInMillis());
                }

            if (
                    s.equals("prefGraphing_YAxisBest") ||
                    s.equals("prefGraphing_WattsFormatter") ||
                    s.equals("prefGraphing_PlotEstimate") ||
                    s.equals("prefDayGroup_PlotInsolationEnergy")
                    ) {
                        // DayGroup parameters changed, so store the current time.
                        editor.putLong("prefDayGroup_Date", Calendar.getInstance().getTimeInMillis());
                }

            // Applying fires this listener again for each date key just written. None of those
            // keys is in any list, so the second pass adds no values and the chain stops there.
            editor.apply();
        }
    }

}
