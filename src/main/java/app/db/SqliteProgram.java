package app.db;

import java.io.Closeable;

/**
 * A compiled program that values can be bound to.
 */
public interface SqliteProgram extends Closeable {

    /**
     * Bind a long value to this statement.
     *
     * @param index The 1-based index to bind at
     * @param value The value to bind
     */
    void bindLong(int index, long value);

    /**
     * Bind a byte array value to this statement.
     *
     * @param index The 1-based index to bind at
     * @param value The value to bind
     */
    void bindBlob(int index, byte[] value);

    /**
     * Bind a String value to this statement.
     *
     * @param index The 1-based index to bind at
     * @param value The value to bind
     */
    void bindString(int index, String value);

    /**
     * Bind null to this statement.
     *
     * @param index The 1-based index to bind at
     */
    void bindNull(int index);

    /**
     * Bind a double value to this statement.
     *
     * @param index The 1-based index to bind at
     * @param value The value to bind
     */
    void bindDouble(int index, double value);
}
