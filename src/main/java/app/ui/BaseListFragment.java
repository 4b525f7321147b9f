/*
 * Base list fragment that logs lifecycle callbacks under the subclass name, builds an AppDatabase
 * in onCreate, and tracks which row is checked. The host activity must implement
 * FragmentCallbacks: onAttach verifies this and stores the activity, and onDetach swaps in the
 * NoOpCallbacks singleton, so callbacks is not null before attach or after detach. setActivatedId
 * finds a row by adapter id and checks it. onSaveInstanceState stores that row under
 * "activated_position", and onViewCreated restores it, both through activatedPosition.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.energy.AppDatabase;
import au.id.mcdonalds.ixlavia.ApplicationContext;

public abstract class BaseListFragment extends ListFragment {

    /**
     * Assigned 0 in the static block; NoOpCallbacks reads it.
     */
    public static final int DEFAULT_POSITION;

    /**
     * Starts as the no-op singleton, so the field has a target before the fragment is attached.
     */
    protected FragmentCallbacks callbacks;

    /**
     * INVALID_POSITION means no row is activated, and in that state nothing is written when the
     * fragment saves its state.
     */
    private int activatedPosition = ListView.INVALID_POSITION;

    protected String tag;

    protected AppDatabase store;
    protected ApplicationContext applicationContext;

    static {
        DEFAULT_POSITION = 0;
    }

    public BaseListFragment() {
        this.callbacks = NoOpCallbacks.INSTANCE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers this fragment as the list's context-menu creator; the ListView exists only
        // after the view has been created.
        getListView().setOnCreateContextMenuListener(this);
        Log.i(tag, "onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.tag = this.getClass().getSimpleName();
        Log.i(tag, "onAttach");

        // A host that does not implement the interface fails here with IllegalStateException, at
        // attach time rather than on the first callback.
        if (!(activity instanceof FragmentCallbacks))
            throw new IllegalStateException("Activity must implement fragment's callbacks.");

        callbacks = (FragmentCallbacks) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.applicationContext = (ApplicationContext) requireActivity().getApplicationContext();
        this.store = new AppDatabase(this.applicationContext);

        Log.i(tag, "onCreate");

        Bundle args = getArguments();

        if (args == null) {
            return;
        }

        for (String key : args.keySet()) {
            Object value = args.get(key);
            if (value == null)
                Log.i(tag, String.format("onCreate -> %s = %s (%s)", key, "null", "null"));
            else
                Log.i(tag, String.format("onCreate -> %s = %s (%s)", key, value.toString(), value.getClass().getName()));
        }
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.i(tag, "onDetach");

        // Resets to the no-op instance so that the detached fragment keeps no reference to the old
        // activity.
        callbacks = NoOpCallbacks.INSTANCE;
        super.onDetach();
    }

    /**
     * Searches the adapter rows in order for the first one whose id equals the given id; for
     * example, with ids 5, 9, 9 and id 9, the result is position 1. If no row matches, position
     * stays INVALID_POSITION, which is passed to setItemChecked and stored.
     */
    public  void setActivatedId(long id) {

        try {
            ListView list = getListView();

            int position = ListView.INVALID_POSITION;

            for (int i = 0; i < getListAdapter().getCount(); i++) {
                if (getListAdapter().getItemId(i) == id) {

                    position = i;
                    break;
                }
            }

            list.setItemChecked(position, true);
            activatedPosition = position;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        Log.i(tag, "onPause");

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(tag, "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only a real row is saved, so a fragment with nothing activated writes no key, and
        // onViewCreated then skips restoring.
        if (activatedPosition != ListView.INVALID_POSITION) {

            outState.putInt("activated_position", activatedPosition);
        }

        Log.i(tag, "onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.i(tag, "onStart");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i(tag, "onViewCreated");

        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {

            int checkedPosition = savedInstanceState.getInt("activated_position");

            // If the stored value is INVALID_POSITION, the row at the current activatedPosition is
            // unchecked instead of checking a new one.
            if (checkedPosition == ListView.INVALID_POSITION) {
                getListView().setItemChecked(activatedPosition, false);
            } else {
                getListView().setItemChecked(checkedPosition, true);
            }

            // Keeps the field in step with the list, so the next save writes the restored row
            // again.
            activatedPosition = checkedPosition;
        }
    }

}
