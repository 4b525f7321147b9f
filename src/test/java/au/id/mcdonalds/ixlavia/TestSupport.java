package au.id.mcdonalds.ixlavia;

import android.database.Cursor;

/** Points the app at the stand-in server that CI starts, and reads single values from the database. */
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
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        try (Cursor c = ApplicationContext.getInstance().getDatabase().rawQuery(sql, strings)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
