package au.id.mcdonalds.ixlavia.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.room.d_2;

import app.energy.AppDatabase;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;

/**
 * Base for the app's fragment activities, the FragmentActivity twin of Activity_base: the
 * application context, an AppDatabase per activity, and a log tag named after the concrete
 * subclass. Screens reach the application under several names (appContext, pvApplication, app,
 * context) and the database as appManager or database; each pair is the same object.
 */
public abstract class FragmentActivity_base extends FragmentActivity
{
	public ApplicationContext appContext;
	public ApplicationContext pvApplication;
	public ApplicationContext app;
	public ApplicationContext context;
	public AppDatabase appManager;
	public AppDatabase database;
	public String logTag;

	/**
	 * Shared by every fragment activity in the process, as in Activity_base: whether keep-screen-on
	 * was last set, so the docked toast appears only on a change.
	 */
	private static boolean keepScreenOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, because restored fragments may reach these fields from it.
		this.logTag = this.getClass().getSimpleName();

		this.appContext = (ApplicationContext) getApplicationContext();
		this.pvApplication = this.appContext;
		this.app = this.appContext;
		this.context = this.appContext;
		this.appManager = new AppDatabase(this.appContext);
		this.database = this.appManager;

		super.onCreate(savedInstanceState);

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

		applyKeepScreenOn();
	}

	/** Sets or clears the keep-screen-on window flag from prefKeepScreenOn and the dock state. */
	void applyKeepScreenOn()
	{
		try
		{
			// 1 means never, 2 means when docked and 3 means always. Any other value leaves the
			// window flag as it is.
			int keepScreenOnPref = d_2.w(this.appContext.getIntPref("prefKeepScreenOn", 0));

			if (d_2.r(keepScreenOnPref, 1))
			{
				// Never
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				FragmentActivity_base.keepScreenOn = false;
			}
			else if (d_2.r(keepScreenOnPref, 3))
			{
				// Always
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				FragmentActivity_base.keepScreenOn = true;
			}
			else if (d_2.r(keepScreenOnPref, 2))
			{
				// When Docked
				IntentFilter ifilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
				// With a null receiver this only reads the sticky dock broadcast and registers
				// nothing.
				Intent dockStatus = this.appContext.registerReceiver(null, ifilter);
				if (dockStatus != null)
				{
					// A missing extra gives -1, which is not UNDOCKED, so it counts as docked.
					int dockState = dockStatus.getIntExtra(android.content.Intent.EXTRA_DOCK_STATE, -1);
					boolean permanentlyDocked = (dockState != Intent.EXTRA_DOCK_STATE_UNDOCKED);

					if (permanentlyDocked)
					{
						if (!FragmentActivity_base.keepScreenOn)
						{
							Toast.makeText(this, getString(R.string.docked_keeping_screen_on), Toast.LENGTH_SHORT).show();
						}

						this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

						FragmentActivity_base.keepScreenOn = true;
					}
					else
					{
						if (FragmentActivity_base.keepScreenOn)
						{
							FragmentActivity_base.keepScreenOn = false;
							this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
            // If reading the preference or the dock state fails, the stack trace is printed and
            // the window flag stays as it was.
            ex.printStackTrace();
		}
	}

	/** Re-applies the keep-screen-on setting when the dock state changes. */
	public static class ResponseReceiver extends BroadcastReceiver
	{
		private final FragmentActivity_base activity;

		public ResponseReceiver(FragmentActivity_base activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			this.activity.applyKeepScreenOn();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.i(this.logTag, "onStart");
	}
}
