/*
 * Adds a system picked from search results. doInBackground saves a DBSystem with auto-update,
 * first with the master key from the app context's preferences and then with an empty key if that
 * fails. It then builds the ByoScheme, resets history and queues a SystemUpdateWorker job. Unlike
 * the detail-screen tasks, it builds through owner.appManager, schedules through owner.appContext,
 * and its own onPreExecute locks rotation and shows dialog 2. The result goes to
 * Search_Activity.onSearchFinished.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.util.Log;

import app.byo.ByoScheme;
import app.energy.DBSystem;
import app.view.OrientationLockTask;
import au.id.mcdonalds.ixlavia.workmanager.SystemUpdateWorker;
import org.joda.time.DateTime;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

public class SearchSystemLoadTask
        extends OrientationLockTask {
  final Search_Activity owner;
  private final String systemId;

  public SearchSystemLoadTask(Search_Activity owner, Activity activity, String systemId) {
    super(activity);
    this.owner = owner;
    this.systemId = systemId;
  }


  @Override
  public ProgressDialog createDialog() {
    return this.activity != null ? ((Search_Activity) this.activity).getProgressDialog() : null;
  }

  @Override
  protected void showResult(String message) {
    if (this.activity != null) {
      ((Search_Activity) this.activity).onSearchFinished(message);
    }
  }

  /**
   * The base onPreExecute is not called; this override does the orientation lock and shows the
   * dialog itself.
   */
  @Override
  protected void onPreExecute() {
    this.activity.getRequestedOrientation();
    // Locked to the current rotation; it stops rotation so the activity is not
    // recreated while the task runs.
    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    this.activity.showDialog(2);
  }


  @Override
  protected Object doInBackground(Object[] params) {
    try {
      DBSystem system = null;
      try {
        // Read through appManager's context; an unset key yields "", and the first attempt runs
        // with that.
        String masterKey = owner.appManager.getContext().
                        preferences.getString("prefGlobal_MasterSystemKey", "");
        system =
                new DBSystem(owner.appManager, this.systemId, masterKey == null ? "" : masterKey);
        system.setAutoUpdate(true);
        system.save();
      } catch (Exception e) {
        // Any failure of the first build or save leads to one retry with an empty key; a failure
        // there reaches the outer catch.
        Log.i(this.owner.logTag, "doInBackground", e);
        Log.i(this.owner.logTag, "Trying without Master Key...");
        
        system = new DBSystem(owner.appManager, this.systemId, "");
        system.setAutoUpdate(true);
        system.save();
      }

      new ByoScheme(owner.appManager, system);
      system.resetHistory(this);

      // The job input matches the detail-screen tasks: the system ID, delete and force true, the
      // current time in milliseconds, and 20 days, tagged by system ID.
      androidx.work.Data.Builder data = new androidx.work.Data.Builder();
      data.putString("ARG_SYSTEM_ID_STRING", system.getSystemId());
      data.putBoolean("ARG_DELETE_BOOL", true);
      data.putBoolean("ARG_FORCE_BOOL", true);
      data.putLong("ARG_DATE_MILLIS_LONG", (new DateTime()).getMillis());
      data.putInt("ARG_DAYS_INT", 20);
      WorkRequest loadwork = new OneTimeWorkRequest.Builder(SystemUpdateWorker.class)
                    .addTag("SystemUpdate_for_" + system.getSystemId())
                    .setInputData(data.build())
                    .build();
      androidx.work.WorkManager.getInstance(owner.appContext)
                .enqueue(loadwork);

      try {
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
      }
      this.message = null;
    } catch (Exception e) {
      // The failure text is the exception message, or its toString when the message is null, so
      // onSearchFinished gets null only on success.
      this.message = e.getMessage() != null ? e.getMessage() : e.toString();
    }
        return null;
    }
}
