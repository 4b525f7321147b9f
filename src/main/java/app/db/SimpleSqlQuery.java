/*
 * Wraps a fixed SQL string as a query; bindTo binds nothing, so any placeholders stay unbound.
 */
package app.db;

public final class SimpleSqlQuery implements SqlQuery {

    private final String sql;

    public SimpleSqlQuery(String sql) {
        this.sql = sql;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SqliteProgram program) {}
}
