package app.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

/**
 * A database that queries and statements can be run against.
 */
public interface SqliteDatabase extends Closeable {

    /**
     * Marks the current transaction as successful.
     */
    void setTransactionSuccessful();

    /**
     * Executes a statement that does not return a result.
     *
     * @param sql      the SQL statement to execute
     * @param bindArgs the arguments to bind to the statement's parameters
     */
    void execSqlWithArgs(String sql, Object[] bindArgs);

    /**
     * Runs the query on this database.
     *
     * @param query The query which may include arguments.
     * @return Result cursor.
     */
    Cursor query(SqlQuery query);

    /**
     * Runs the query on this database with a cancellation signal.
     *
     * @param query The query which may include arguments.
     * @return Result cursor.
     */
    Cursor queryWithSignal(SqlQuery query, CancellationSignal cancellationSignal);

    /**
     * Runs the provided SQL and returns a cursor over the result set.
     *
     * @param sql the SQL query
     * @return A {@link Cursor} over the result set.
     */
    Cursor rawQuery(String sql);

    /**
     * Begins a transaction.
     */
    void beginTransaction();

    /**
     * Ends a transaction.
     */
    void endTransaction();

    /**
     * Whether the database is open; the interface is Closeable, so callers can close it.
     */
    boolean isOpen();

    /**
     * Raw List; this interface does not state the element type.
     */
    List getAttachedDbs();

    /**
     * Executes a statement that does not return a result.
     *
     * @param sql the SQL statement to execute
     */
    void execSql(String sql);

    /**
     * Return a {@link SqliteStatement} of the given SQL statement.
     *
     * @param sql The SQL statement to be compiled
     * @return the compiled statement
     */
    SqliteStatement compileStatement(String sql);

    /**
     * True when the database does not accept writes.
     */
    boolean isReadOnly();

    /**
     * File path of the database.
     */
    String getPath();
}
