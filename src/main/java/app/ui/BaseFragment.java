/*
 * Base fragment that logs each lifecycle callback under the subclass's simple class name. In
 * onCreate it prepares shared state: the application cast to ApplicationContext, and a new
 * AppDatabase built from it. It also logs every argument in the fragment's bundle with its value
 * and runtime class.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.energy.AppDatabase;
import au.id.mcdonalds.ixlavia.ApplicationContext;

public abstract class BaseFragment extends Fragment {

    protected AppDatabase store;

    public ApplicationContext applicationContext;

    public String tag;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.i(tag, "onActivityCreated");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set in onAttach because onAttach runs before the other callbacks logged here, so every
        // later log carries the subclass name, for example "ChartFragment".
        tag = getClass().getSimpleName();

        Log.i(tag, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This requires the app's Application object to be an ApplicationContext; any other type
        // throws ClassCastException here.
        this.applicationContext = (ApplicationContext) requireActivity().getApplicationContext();
        // A new AppDatabase object is built on each onCreate, including when the fragment is
        // recreated.
        this.store = new AppDatabase(this.applicationContext);

        Log.i(tag, "onCreate");

        Bundle args = getArguments();

        if (args == null)
            return;

        for (String key : args.keySet()) {
            Object value = args.get(key);
            // A null value is logged as "null" for both the value and the class, because calling
            // toString or getClass on it would throw.
            if (value == null)
                Log.i(tag, String.format("onCreate -> %s = %s (%s)", key, "null", "null"));
            else
                Log.i(tag, String.format("onCreate -> %s = %s (%s)", key, value.toString(), value.getClass().getName()));
        }

    }

    @Override
    public void onDestroy() {
        // Teardown callbacks log before calling super, while setup callbacks log after it.
        Log.i(tag, "onDestroy");

        super.onDestroy();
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
    public void onStart() {
        super.onStart();

        Log.i(tag, "onStart");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(tag, "onViewCreated");
    }
}
