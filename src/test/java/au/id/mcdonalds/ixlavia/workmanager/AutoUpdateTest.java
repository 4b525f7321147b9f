package au.id.mcdonalds.ixlavia.workmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.byo.ByoScheme;
import app.energy.AppDatabase;
import app.energy.DBSystem;
import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.TestSupport;
import event.RefreshAllEvent;

/** The auto update as scheduled from the settings (the page itself: PreferencesTest), run by WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {

    private final List<RefreshAllEvent> refreshes = new ArrayList<>();

    @Subscribe
    public void onRefreshAll(RefreshAllEvent event) {
        refreshes.add(event);
    }

    private static List<WorkInfo> autoUpdate(ApplicationContext app) throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("AutoUpdate").get();
    }

    @Test
    public void scheduledRunUpdatesTheAutoUpdateSystemsFromTheServerAndQueuesTheNextRun() throws Exception {
        ApplicationContext app = TestSupport.app();
        AppDatabase repository = app.getRepository();
        // As the add tasks add a system: auto update on, its scheme, its history.
        DBSystem auto = new DBSystem(repository, "1001", "k1001secret");
        auto.setAutoUpdate(true);
        auto.save();
        new ByoScheme(repository, auto);
        auto.resetHistory(null);
        DBSystem manual = new DBSystem(repository, "1003", "k1003secret");   // auto update off
        String today = LocalDate.now().toString("yyyyMMdd");
        String threeDaysAgo = LocalDate.now().minusDays(3).toString("yyyyMMdd");
        String latestDays = "select count(*) from daily where fk_system_rowid = ? and date >= ?";
        long stored = TestSupport.scalar(latestDays, auto.getRowId(), threeDaysAgo);
        assertTrue(stored >= 3);
        // Its latest days are missing and its last fetch was before the last refresh time.
        app.getDatabase().execSQL("delete from daily where date >= ?", new Object[] {threeDaysAgo});
        app.getDatabase().execSQL("delete from intraday where date like ?", new Object[] {today + "%"});
        app.getDatabase().execSQL("update system set widget_fetchTS = ?",
                new Object[] {new DateTime().minusMinutes(10).toString("yyyyMMdd HH:mm:ss")});
        app.getEventBus().register(this);

        app.prefs.edit().putString("prefAutoUpdateRefreshMinutes", "5").commit();
        app.scheduleAutoUpdate();
        UUID first = autoUpdate(app).get(0).getId();
        long delay = TestSupport.workSpec(first.toString()).initialDelay;
        assertTrue(delay > 0 && delay <= 5 * 60000);

        // The run falls due: started as JobScheduler / AlarmManager start it (Robolectric's wall clock stands still).
        WorkManagerImpl.getInstance(app).startWork(first.toString());
        List<WorkInfo> infos = autoUpdate(app);
        for (int i = 0; i < 300 && (infos.size() != 1 || infos.get(0).getId().equals(first)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            infos = autoUpdate(app);
        }
        // The run queued the next one under the same name, in place of itself.
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        assertEquals(1, refreshes.size());

        assertEquals(stored, TestSupport.scalar(latestDays, auto.getRowId(), threeDaysAgo));
        assertTrue(TestSupport.scalar("select count(*) from intraday where fk_system_rowid = ? and date like ?", auto.getRowId(), today + "%") > 0);
        assertEquals(0, TestSupport.scalar("select count(*) from daily where fk_system_rowid = ?", manual.getRowId()));
    }
}
