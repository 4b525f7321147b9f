/*
 * Gives every activity the same lifecycle base. onCreate fills logTag, appContext and appManager,
 * so subclass code that runs after super.onCreate can use them. Each lifecycle callback logs its
 * own name. onResume re-applies the keep-screen-on window flag through applyKeepScreenOn, which
 * reads prefKeepScreenOn and, for the docked case, the last dock broadcast. It records the result
 * in a static flag that is shared across instances.
 */
package au.id.mcdonalds.ixlavia.base;

import app.energy.AppDatabase;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.room.d_2;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;

/**
 * Base for the app's activities. It sets up the application context, an AppDatabase per
 * activity, and a log tag named after the concrete subclass.
 */
public abstract class Activity_base extends Activity
{
	public Activity_base()
	{
		super();
	}

	public ApplicationContext appContext;
	public AppDatabase appManager;
	public String logTag;

	/**
	 * Static, so it carries across activity instances. In the docked branch it limits the toast to
	 * the first docked resume, and it limits clearing the window flag to an undock that follows a
	 * set.
	 */
	private static boolean keepScreenOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set first so every later lifecycle log has a tag. It stays null until onCreate runs.
		this.logTag = this.getClass().getSimpleName();

		this.appContext = (ApplicationContext) getApplicationContext();
		// A new AppDatabase is built on each onCreate, so a recreated activity gets its own
		// instance.
		this.appManager = new AppDatabase(this.appContext);

		Log.i(this.logTag, "onCreate");
	}

	@Override
	protected void onDestroy()
	{
		Log.i(this.logTag, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		Log.i(this.logTag, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.i(this.logTag, "onResume");

		// Applied on every resume rather than once in onCreate. A preference change or a dock
		// change made while the activity was in the background then takes effect on return.
		applyKeepScreenOn(this);
	}

	/**
	 * Sets or clears the activity's keep-screen-on window flag from prefKeepScreenOn and the dock
	 * state; FragmentActivity_base and its dock receiver use it too, with the same shared flag.
	 */
	static void applyKeepScreenOn(Activity activity)
	{
		ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();

		try
		{
			// The preference defaults to 0 when unset. A value that matches none of the three
			// tests below leaves the window flag and the static flag as they were.
			int keepScreenOnPref = d_2.w(appContext.getIntPref("prefKeepScreenOn", 0));

			if (d_2.r(keepScreenOnPref, 1))
			{
				// Never
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				Activity_base.keepScreenOn = false;
			}
			else if (d_2.r(keepScreenOnPref, 3))
			{
				// Always
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				Activity_base.keepScreenOn = true;
			}
			else if (d_2.r(keepScreenOnPref, 2))
			{
				// When Docked
				IntentFilter ifilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
				// A null receiver registers nothing. The call only returns the last sticky dock
				// broadcast, or null if there is none, in which case nothing changes.
				Intent dockStatus = appContext.registerReceiver(null, ifilter);
				if (dockStatus != null)
				{
					int dockState = dockStatus.getIntExtra(android.content.Intent.EXTRA_DOCK_STATE, -1);
					// Any state other than undocked counts as docked, including the -1 default
					// used when the extra is missing.
					boolean permanentlyDocked = (dockState != Intent.EXTRA_DOCK_STATE_UNDOCKED);

					if (permanentlyDocked)
					{
						// The toast shows only on the change from not kept on to kept on, so
						// repeated resumes while docked stay silent.
						if (!Activity_base.keepScreenOn)
						{
							Toast.makeText(activity, activity.getString(R.string.docked_keeping_screen_on), Toast.LENGTH_SHORT).show();
						}

						activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

						Activity_base.keepScreenOn = true;
					}
					else
					{
						if (Activity_base.keepScreenOn)
						{
							Activity_base.keepScreenOn = false;
							activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
            // Any exception is printed and swallowed, so a resume never fails here. Steps already
            // taken before the exception stay in effect.
            ex.printStackTrace();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.i(this.logTag, "onStart");
	}
}
