package au.id.mcdonalds.ixlavia.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.energy.AppDatabase;
import au.id.mcdonalds.ixlavia.ApplicationContext;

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

		Activity_base.applyKeepScreenOn(this);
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
			Activity_base.applyKeepScreenOn(this.activity);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.i(this.logTag, "onStart");
	}
}
