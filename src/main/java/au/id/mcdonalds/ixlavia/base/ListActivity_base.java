package au.id.mcdonalds.ixlavia.base;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;

import app.energy.AppDatabase;
import au.id.mcdonalds.ixlavia.ApplicationContext;

/**
 * Base for the app's list activities, the ListActivity twin of Activity_base: the application
 * context, an AppDatabase per activity, and a log tag named after the concrete subclass.
 */
public abstract class ListActivity_base extends ListActivity
{
	public ApplicationContext appContext;
	public AppDatabase appManager;
	public String logTag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.logTag = this.getClass().getSimpleName();

		this.appContext = (ApplicationContext) getApplicationContext();
		this.appManager = new AppDatabase(this.appContext);

		Log.i(this.logTag, "onCreate");
	}

	@Override
	protected void onDestroy()
	{
		Log.i(this.logTag, "onDestroy");
		super.onDestroy();
	}
}
