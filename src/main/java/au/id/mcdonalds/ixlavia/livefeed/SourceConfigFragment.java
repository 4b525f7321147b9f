/*
 * Base for source setup dialogs: it requires the host activity to implement StateRestorable, which
 * becomes the target for returned configurations, and requires ARG_SOURCE_JSON and ARG_SOURCE_TYPE
 * in the arguments, throwing otherwise.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;

import app.livefeed.StateRestorable;

public abstract class SourceConfigFragment extends DialogFragment {

    public static final String ARG_SOURCE_JSON = "arg_source_json";

    public static final String ARG_SOURCE_TYPE = "arg_source_type";
    /**
     * Role values for ARG_SOURCE_TYPE; onRestore compares against them to pick the source to
     * replace.
     */
    public static final int GENERATION=1;
    public static final int CONSUMPTION=2;

    /**
     * JSON key holding a source's type code, written by SourceTypeListener.
     */
    public static final String ARG_TYPE = "type";

    /**
     * A no-op implementation of the {@link StateRestorable} interface that is
     * used when this Fragment is not attached to an Activity.
     */
    protected static final StateRestorable NO_OP_CALLBACKS = new NoOpCallbacks();

    /**
     * The {@link StateRestorable} to notify of events.
     */
    protected StateRestorable callbacks = NO_OP_CALLBACKS;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof StateRestorable)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (StateRestorable) activity;
    }

    @Override
    public void onCreate(Bundle config) {
        super.onCreate(config);

        // Arguments must be set before the fragment is created, as ClickDispatcher does with
        // setArguments before show.
        if (!getArguments().containsKey(ARG_SOURCE_JSON)) {
            throw new IllegalStateException("ARG_SOURCE_JSON is missing");
        }

        if (!getArguments().containsKey(ARG_SOURCE_TYPE)) {
            throw new IllegalStateException("ARG_SOURCE_TYPE is missing");
        }
    }

}
