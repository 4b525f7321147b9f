/*
 * Base for preference screens that keep their summaries in step with stored values. onAttach
 * caches the application object, and onResume registers this fragment as a listener on its shared
 * preferences and refreshes the summaries. onPause unregisters it, so while the screen is resumed
 * every changed key calls the subclass's updateSummary.
 */
package au.id.mcdonalds.ixlavia.prefererences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.util.Log;

import au.id.mcdonalds.ixlavia.ApplicationContext;

public abstract class Base_PreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ApplicationContext app;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("GraphingFragment", "onAttach");
        this.app = (ApplicationContext)activity.getApplicationContext();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("GraphingFragment", "onPause");
        app.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("GraphingFragment", "onResume");
        app.prefs.registerOnSharedPreferenceChangeListener(this);
        updateSummary();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Log.i("GraphingFragment", "Pref changed: " + key);
        updateSummary();
    }

    /**
     * Subclasses refresh their preferences' summaries or enabled state here. It runs on each
     * resume and after each changed key, so it must cope with being called repeatedly.
     */
    abstract void updateSummary();


}
