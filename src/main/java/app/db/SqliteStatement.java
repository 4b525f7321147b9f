package app.db;

/**
 * A compiled SQL statement.
 */
public interface SqliteStatement extends SqliteProgram {

    /**
     * Execute this SQL statement and return the ID of the row inserted.
     *
     * @return the row ID of the inserted row.
     */
    long executeInsert();

    /**
     * Execute this SQL statement as an UPDATE or DELETE.
     */
    int executeUpdateDelete();
}
