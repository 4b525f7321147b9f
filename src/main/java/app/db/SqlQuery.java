package app.db;

/**
 * A query that can be passed to .query() methods.
 */
public interface SqlQuery {
    /**
     * Returns the SQL statement for this query.
     *
     * @return The SQL statement to query for.
     */
    String getSql();

    /**
     * Binds the query's parameters to the program.
     *
     * @param statement The SQL program.
     */
    void bindTo(SqliteProgram statement);
}
