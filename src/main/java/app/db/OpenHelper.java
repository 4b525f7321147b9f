package app.db;

import java.io.Closeable;

/**
 * Opens and closes a database.
 */
public interface OpenHelper extends Closeable {
    /**
     * Returns the name of the database.
     *
     * @return The name of the opened database.
     */
    String getDatabaseName();

    /**
     * Returns the database for writing.
     *
     * @return a database object.
     */
    SqliteDatabase getWritableDatabase();

    /**
     * Close any open database object.
     */
    @Override
    void close();

    /**
     * Enables or disables write-ahead-logging mode on the database.
     *
     * @param enabled True if write-ahead-logging should be enabled, false otherwise
     */
    void setWriteAheadLoggingEnabled(boolean enabled);
}
