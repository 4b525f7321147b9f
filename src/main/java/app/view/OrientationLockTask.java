package app.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Arrays;

/**
 * Background task run from an activity: the screen orientation is locked and progress dialog 1
 * shown while it runs, and the result goes back through showResult. An activity recreated on a
 * configuration change hands the task over and calls attach, so the dialog and result reach the
 * new instance. Subclasses do their work in doInBackground(Object[]) or doInBackground(Uri...).
 */
public abstract class OrientationLockTask extends AsyncTask {
    protected Activity activity;
    /** Null on success; otherwise the text showResult reports. */
    protected String message;
    private boolean completed = false;

    public OrientationLockTask(Activity activity) {
        this.activity = activity;
    }

    /** The activity's progress dialog, or null while detached. */
    public abstract ProgressDialog createDialog();

    protected abstract void showResult(String message);

    /**
     * Attaches the (new) activity, or detaches with null. A task that finished while detached
     * reports its result to the activity it is attached to.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        if (completed && activity != null) {
            finish();
        }
    }

    @Override
    protected void onPreExecute() {
        // Locked to the current rotation: no rotation, so the activity is not recreated while
        // the task runs.
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        this.activity.showDialog(1);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(Arrays.copyOf(params, params.length, Uri[].class));
    }

    protected String doInBackground(Uri... urls) {
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        completed = true;
        if (activity != null) {
            finish();
        }
    }

    private void finish() {
        showResult(message);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
