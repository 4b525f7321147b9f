/*
 * Shows one live feed, identified by the arg_livefeed_id intent extra, by placing LiveFeedFragment
 * in the container with that ID and keeping a LiveFeedRecord for the same ID. The options menu
 * adds Configure, which starts LiveFeed_Config_Activity for the feed, and Delete, which deletes
 * the record and closes the screen. The record is rebuilt on each resume and its name used as the
 * title.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.base.FragmentActivity_base;
import app.energy.LiveFeedRecord;
import app.livefeed.LiveFeedFragment;

public class LiveFeed_Activity extends FragmentActivity_base {

    LiveFeedRecord feed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.livefeed_activity_layout);

            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Create the live feed fragment
            Bundle fragmentArgs = new Bundle();
            // Pass the live feed ID into the fragment
            fragmentArgs.putLong("arg_livefeed_id", getIntent().getLongExtra("arg_livefeed_id",0));
            // A missing extra falls back to ID 0, for both the fragment and the record.
            feed = new LiveFeedRecord(appManager, getIntent().getLongExtra("arg_livefeed_id",0));

            Fragment fragment = new LiveFeedFragment();
            fragment.setArguments(fragmentArgs);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.commit();

        } catch(Exception e) {
            // Logged, then rethrown so the failure still propagates after being recorded.
            context.logException(logTag,"OnCreate", e);
            throw e;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            {
                // Item IDs 26 and 27 are the values the switch in onOptionsItemSelected matches
                // for Configure and Delete; the numbers must stay in step there.
                final int groupId = 0;
                final int itemId = 26;
                final int order = 1;
                menu.add(groupId, itemId, order, "Configure");
            }
            {
                final int groupId = 0;
                final int itemId = 27;
                final int order = 1;
                menu.add(groupId, itemId, order, "Delete");
            }

            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            context.logException(logTag, "onCreateOptionsMenu", e);
            throw e;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int clickedID = item.getItemId();

            // Up navigation is handled before the switch and simply closes this screen.
            if (clickedID == android.R.id.home) {
                this.finish();
                return true;
            }

            switch (androidx.room.d_2.s(androidx.room.d_2.v(clickedID))) {

                case 27: {
                    // Deletes the feed without confirmation, then closes the screen.
                    feed.delete();
                    this.finish();
                    return true;
                }

                case 26: {
                    // Bootstrap the Configure Activity
                    Intent intent = new Intent();
                    intent = new Intent(context, LiveFeed_Config_Activity.class);

                    // Pass on the live feed ID
                    intent.putExtra("arg_livefeed_id", feed.getId());

                    startActivity(intent);
                    return true;
                }

                default:
                    return super.onOptionsItemSelected(item);
            }

        } catch (Exception e) {
            context.logException(logTag,"onOptionsItemSelected", e);
            throw e;
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        try {
            // Reloaded here as well as in onCreate, so a name saved in the configure screen shows
            // in the title on return.
            feed = new LiveFeedRecord(appManager, getIntent().getLongExtra("arg_livefeed_id",0));
            this.setTitle(feed.getName());
        }	catch(Exception e) {
            context.logException(logTag, "onResume", e);
            throw e;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive fullscreen flags are reapplied each time the window regains focus, such as
        // after a dialog closes or on returning from another app.
        if(hasFocus){
            try {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } catch (Exception e) {
                context.logException(logTag,"onWindowFocusChanged", e);
                throw e;
            }
        }
    }
}
