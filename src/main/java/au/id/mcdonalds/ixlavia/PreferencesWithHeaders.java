/*
 * Settings activity that builds its header list from XML and opens one of seven fragment pages for
 * each header. It publishes the application object in a static field that the pages read for their
 * prefs and helpers. It also makes the action-bar home button close the screen.
 */
package au.id.mcdonalds.ixlavia;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import java.util.List;

@SuppressWarnings("deprecation")
@SuppressLint("Registered")
public class PreferencesWithHeaders extends PreferenceActivity {

	/**
	 * Static so the fragment pages can reach the application without a context of their own; it is
	 * assigned in onCreate after super.onCreate.
	 */
	static ApplicationContext pvApplication;
	
	@Override
	@SuppressLint("InlinedApi")
    protected boolean isValidFragment(String s) {
        // Only these seven class names may be loaded as fragments; the framework refuses a header
        // that names any other fragment.
        return PreferencesWithHeaders$MiscFragment.class.getName().equals(s)
                || PreferencesWithHeaders$AboutFragment.class.getName().equals(s)
				|| PreferencesWithHeaders$GraphingFragment.class.getName().equals(s)
				|| PreferencesWithHeaders$AutoUpdateFragment.class.getName().equals(s)
				|| PreferencesWithHeaders$DateFormatsFragment.class.getName().equals(s)
				|| PreferencesWithHeaders$IxlaViaFragment.class.getName().equals(s)
				|| PreferencesWithHeaders$ExtrasFragment.class.getName().equals(s);
    }

    @Override
	public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    pvApplication = (ApplicationContext)getApplicationContext();

	    getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity rather than navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
