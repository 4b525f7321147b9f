package au.id.mcdonalds.ixlavia.byo.activities;

import android.os.Bundle;

import app.chart2.SchemeDetailFragment;
import app.model2.ApiResult;
import app.ui.FragmentCallbacks;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.base.FragmentDrawerActivity_base;

/**
 * The home screen: the navigation drawer, the scheme list and the detail of the chosen scheme.
 * A scheme chosen in the list shows in the detail pane and opens in the viewer through
 * onResponse.
 */
public class Schemes_Activity extends FragmentDrawerActivity_base implements FragmentCallbacks
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schemes_activity);
        setupDrawer();
    }

    @Override
    public void handle(Class source, Bundle args)
    {
        if (args.containsKey("arg_scheme_id"))
        {
            SchemeDetailFragment detail = new SchemeDetailFragment();
            detail.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.scheme_detail_container, detail)
                    .commit();

            onResponse(new ApiResult(args), false);
        }
    }
}
