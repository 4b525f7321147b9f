package au.id.mcdonalds.ixlavia.applog;

import android.os.Bundle;

import app.applog.AppLogFragment;
import app.ui.FragmentCallbacks;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.base.FragmentActivity_base;

/**
 * Hosts AppLogFragment, the application log list with its Refresh and Clear menu items.
 */
public class AppLog_Activity extends FragmentActivity_base implements FragmentCallbacks
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.applog_activity);

        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.applog_container, new AppLogFragment())
                    .commit();
        }
    }

    /**
     * The log list sends nothing to its host.
     */
    @Override
    public void handle(Class source, Bundle args)
    {
    }
}
