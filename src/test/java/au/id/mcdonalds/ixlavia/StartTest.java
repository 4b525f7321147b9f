/*
 * Boots the app under Robolectric and checks two start-up effects. The first test resolves the
 * launcher activity from the package's intent filters and starts it on an empty database. It
 * expects schema version 139 with the eight core tables, and a hand-off to the first-run
 * add-system screen. The second test expects application start alone to leave one enqueued unique
 * "AutoUpdate" work, due at the top of the next hour.
 */
package au.id.mcdonalds.ixlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.model.WorkSpec;

import java.util.List;

import org.joda.time.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOnEmptyDatabaseCreatesSchemaAndOpensFirstRun() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher is looked up rather than named, so the test follows whichever activity the
        // manifest marks MAIN/LAUNCHER; get(0) takes the first match.
        String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();

        SQLiteDatabase db = app.getDatabase();
        assertEquals(139, db.getVersion());
        try (Cursor c = db.rawQuery("select count(*) from sqlite_master where type='table' and name in "
                + "('system','daily','intraday','timeset','byoScheme','byoSeries','appLog','widgetConfig')", null)) {
            c.moveToFirst();
            assertEquals(8, c.getInt(0));
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SystemAddInitial_Activity.class.getName(), next.getComponent().getClassName());
        // After routing, the splash must have finished itself, so it is not left under the
        // first-run screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startWithDefaultSettingsQueuesAutoUpdateForTheNextHour() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // No activity is started in this test, so the work has to be queued by the application's
        // own start-up.
        List<WorkInfo> queued = WorkManager.getInstance(app).getWorkInfosForUniqueWork("AutoUpdate").get();
        assertEquals(1, queued.size());
        assertEquals(WorkInfo.State.ENQUEUED, queued.get(0).getState());
        assertTrue(queued.get(0).getTags().contains("AutoUpdateWorker"));
        String id = queued.get(0).getId().toString();
        WorkSpec spec = TestSupport.workSpec(id);
        // The due time is the period start plus the initial delay. At 10:17:42, for example, the
        // expected value is 11:00:00.000, and the assertion allows 1000 ms either way for the time
        // between enqueueing and checking.
        long due = spec.periodStartTime + spec.initialDelay;
        assertEquals(new DateTime().plusHours(1).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).getMillis(), due, 1000);
    }
}
