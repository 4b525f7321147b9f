/*
 * Builds the drawer's entries as two parallel lists: labels for the adapter and one Bundle of
 * extras per position. The lists are kept in step so that a tap at position n sends the nth
 * bundle. The host must implement ResponseCallback; it calls setUp with its drawer layout and then
 * loadDrawerItems. Before setUp, a tap still sends its extras but nothing closes the drawer.
 * Scheme and feed entries carry their row id; each fixed entry carries one boolean key.
 */
package au.id.mcdonalds.ixlavia.navigationdrawer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.energy.AppDatabase;
import app.model2.ApiResult;
import app.model2.ResponseCallback;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;

/**
 * The navigation drawer: the schemes, the live feeds, then one entry for each other key that
 * FragmentDrawerActivity_base.onResponse handles. A tap closes the drawer and hands the entry's
 * extra to the host activity's onResponse.
 */
public class DrawerFragment extends Fragment {

    /**
     * The extra keys of the fixed entries, each sent as true, in the order shown; labels parallel.
     */
    private static final String[] ACTION_KEYS = {
            "arg_scheme_add",
            "arg_search_and_add",
            "arg_livefeed_add",
            "arg_subscribe_BYO",
            "arg_subscribe_livefeeds",
            "arg_preferences",
            "arg_preferences_about",
            "arg_application_log",
            "arg_databasemanager"};
    /**
     * Must match ACTION_KEYS in length and order, because loadDrawerItems indexes both arrays with
     * the same n.
     */
    private static final int[] ACTION_LABELS = {
            R.string.drawer_scheme_add,
            R.string.drawer_search_and_add,
            R.string.drawer_livefeed_add,
            R.string.drawer_subscribe_BYO,
            R.string.drawer_subscribe_livefeeds,
            R.string.drawer_preferences,
            R.string.drawer_preferences_about,
            R.string.drawer_application_log,
            R.string.drawer_databasemanager};

    /**
     * Set in onAttach and cleared in onDetach, so it only holds the activity while the fragment is
     * attached.
     */
    private ResponseCallback callbacks;
    private AppDatabase store;

    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private ListView drawerListView;

    /**
     * The adapter wraps this exact list, so it is refilled in place and the adapter notified,
     * never replaced.
     */
    private final ArrayList<String> itemLabels = new ArrayList<>();
    private final ArrayList<Bundle> itemExtras = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time rather than at the first tap.
        if (!(context instanceof ResponseCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        callbacks = (ResponseCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created here, before any view exists, so loadDrawerItems can fill it even
        // before onCreateView.
        store = new AppDatabase((ApplicationContext) requireActivity().getApplicationContext());
        adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_activated_1,
                android.R.id.text1, itemLabels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerListView = (ListView) view.findViewById(R.id.drawer_list);
        drawerListView.setAdapter(adapter);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null until setUp has run.
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(fragmentContainerView);
                }
                // Position indexes itemExtras, which lines up with the label shown because both
                // lists are filled together.
                callbacks.onResponse(new ApiResult(itemExtras.get(position)), false);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Called by the host once its content view holds the drawer layout and this fragment.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // This is the view that closeDrawer and isDrawerOpen act on.
        this.fragmentContainerView = requireActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * Highlights the entry at position (schemes come first, in name order).
     */
    public void selectItem(int position) {
        // Does nothing until onCreateView has created the list.
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
    }

    /**
     * Rebuilds the entries from the byoScheme and liveFeed tables; the host calls it on each
     * resume so added, renamed and deleted schemes and feeds show.
     */
    public void loadDrawerItems() {
        // Both lists are cleared together so that positions stay aligned after the rebuild.
        itemLabels.clear();
        itemExtras.clear();

        Cursor schemes = store.getSchemeCursor();
        for (schemes.moveToFirst(); !schemes.isAfterLast(); schemes.moveToNext()) {
            Bundle extras = new Bundle();
            // For example, a scheme row with _id 7 and name "Home" adds the label "Home" with
            // extras arg_scheme_id=7.
            extras.putLong("arg_scheme_id", schemes.getLong(schemes.getColumnIndexOrThrow("_id")));
            itemLabels.add(schemes.getString(schemes.getColumnIndexOrThrow("name")));
            itemExtras.add(extras);
        }
        schemes.close();

        Cursor feeds = store.getLiveFeedCursor();
        for (feeds.moveToFirst(); !feeds.isAfterLast(); feeds.moveToNext()) {
            Bundle extras = new Bundle();
            extras.putLong("arg_livefeed_id", feeds.getLong(feeds.getColumnIndexOrThrow("_id")));
            itemLabels.add(feeds.getString(feeds.getColumnIndexOrThrow("name")));
            itemExtras.add(extras);
        }
        feeds.close();

        // For example, n=0 adds the label drawer_scheme_add with extras arg_scheme_add=true.
        for (int n = 0; n < ACTION_KEYS.length; n++) {
            Bundle extras = new Bundle();
            extras.putBoolean(ACTION_KEYS[n], true);
            itemLabels.add(getString(ACTION_LABELS[n]));
            itemExtras.add(extras);
        }

        Log.i("DrawerFragment", "loadDrawerItems -> " + itemLabels.size());
        // Notified only after all three groups are added, so the list redraws once.
        adapter.notifyDataSetChanged();
    }
}
