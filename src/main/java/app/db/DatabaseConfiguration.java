package app.db;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * A configuration class for a {@link OpenHelper}.
 */
public class DatabaseConfiguration {
    /**
     * The context for the database.
     **/
    public final Context context;

    /**
     * The name of the database file.
     */
    public final String databaseName;

    /**
     * The callback for the database.
     */
    public final SupportSQLiteOpenHelper.Callback callback;

    /**
     * True if this configuration refers to a no backup directory
     */
    public final boolean noBackupDirectory;

    /**
     * @param context           The context.
     * @param databaseName      The name of the database file.
     * @param callback          The callback for the database.
     * @param useNoBackupDirectory True to correspond to a no backup directory.
     */
    DatabaseConfiguration(Context context, String databaseName, SupportSQLiteOpenHelper.Callback callback, boolean useNoBackupDirectory) {
        // Fields are final and set once; all checks happen in DatabaseConfigBuilder.build(), not
        // here.
        this.context = context;
        this.databaseName = databaseName;
        this.callback = callback;
        this.noBackupDirectory = useNoBackupDirectory;
    }

    /**
     * Returns a new builder to create a configuration.
     *
     * @param context The context.
     * @return The builder.
     */
    public static DatabaseConfigBuilder builder(Context context) {
        // Each call returns a fresh builder; nothing is shared between builders.
        return new DatabaseConfigBuilder(context);
    }
}
