package app.db;

import android.content.Context;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Helper for building a {@linkplain DatabaseConfiguration}.
 *
 * @see DatabaseConfiguration
 */
public class DatabaseConfigBuilder {

    /**
     * The context for the database.
     **/
    final Context context;

    /**
     * The name of the database file.
     */
    String databaseName;

    /**
     * The callback for the database.
     */
    SupportSQLiteOpenHelper.Callback callback;

    /**
     * True if this configuration refers to a no backup directory
     */
    boolean noBackupDirectory;

    /**
     * Package-private; instances come from DatabaseConfiguration.builder(context).
     */
    DatabaseConfigBuilder(Context context) {
        this.context = context;
    }

    /**
     * Creates a {@link DatabaseConfiguration}.
     */
    public DatabaseConfiguration build() {

        // Only callback and context are always required; the name may stay null unless the
        // no-backup directory is used.
        if (callback == null) {
            throw new IllegalArgumentException("Must set a callback to create the configuration.");
        }
        // Context is final and set only in the constructor, so null here comes from builder(null).
        if (context == null) {
            throw new IllegalArgumentException(
                    "Must set a non-null context to create the configuration.");
        }
        // TextUtils.isEmpty rejects both a null and a zero-length name when the no-backup
        // directory is on.
        if (noBackupDirectory && TextUtils.isEmpty(databaseName)) {
            throw new IllegalArgumentException(
                    "Must set a non-null database name to a configuration that uses the no backup directory.");
        }

        // Takes the builder's current values; later setter calls do not change a configuration
        // already built.
        return new DatabaseConfiguration(this.context, this.databaseName, this.callback, this.noBackupDirectory);
    }

    /**
     * Sets the callback for the database.
     *
     * @param callback The callback.
     */
    public DatabaseConfigBuilder setCallback(SupportSQLiteOpenHelper.Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Sets the name of the database file.
     *
     * @param databaseName The name of the database file.
     */
    public DatabaseConfigBuilder setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    /**
     * Sets whether the no backup directory is used. If this is true the
     * database name must not be empty.
     *
     * @param useNoBackupDirectory True to use the no backup directory.
     */
    public DatabaseConfigBuilder setNoBackupDirectory(boolean useNoBackupDirectory) {
        this.noBackupDirectory = useNoBackupDirectory;
        return this;
    }
}
