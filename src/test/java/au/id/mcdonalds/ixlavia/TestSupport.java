package au.id.mcdonalds.ixlavia;

import android.database.Cursor;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import java.util.concurrent.Executors;

/**
 * Points the app at the stand-in server that CI starts, and reads single values from the database
 * and queued work's specs.
 */
public final class TestSupport {

    public static final String SERVER = System.getProperty("ixlavia.server", "http://127.0.0.1:8089");

    private TestSupport() {
    }

    /** The running Application, with every base-URL setting pointed at the stand-in server. */
    public static ApplicationContext app() {
        ApplicationContext app = ApplicationContext.getInstance();
        app.prefs.edit().putString("prefService_BaseUrl", SERVER).putString("prefSample_BaseUrl", SERVER)
                .putString("prefEfergy_BaseUrl", SERVER).putString("prefSolarEdge_BaseUrl", SERVER).commit();
        return app;
    }

    public static long scalar(String sql, Object... args) {
        try (Cursor c = first(sql, args)) {
            return c.getLong(0);
        }
    }

    public static String column(String sql, Object... args) {
        try (Cursor c = first(sql, args)) {
            return c.getString(0);
        }
    }

    private static Cursor first(String sql, Object... args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        Cursor c = ApplicationContext.getInstance().getDatabase().rawQuery(sql, strings);
        c.moveToFirst();
        return c;
    }

    /** The stored spec of a queued work (its worker, input and due time), read off the main thread as Room asks. */
    public static WorkSpec workSpec(String id) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() ->
                WorkManagerImpl.getInstance(ApplicationContext.getInstance()).getWorkDatabase().workSpecDao().getWorkSpec(id)).get();
    }
}
