// Stand-in for the database library's bound query (a SQL string with its arguments).
package database;

import query.Query;
import query.QueryBinder;

public final class SqlQuery implements Query {
    public String sql;
    public final Object[] args;

    public SqlQuery(int argCount) {
        this.args = new Object[argCount];
    }

    /** A query with room for count arguments, all unbound. */
    public static SqlQuery acquire(int count, String sql) {
        SqlQuery query = new SqlQuery(count);
        query.sql = sql;
        return query;
    }

    public void bindString(int index, String value) {
        args[index - 1] = value;
    }

    public void bindNull(int index) {
        args[index - 1] = null;
    }

    /** Drops the bound arguments; the query is not used afterwards. */
    public void release() {
        java.util.Arrays.fill(args, null);
    }

    @Override
    public String getQuery() {
        return sql;
    }

    @Override
    public void accept(QueryBinder binder) {
        for (int index = 1; index <= args.length; index++) {
            Object value = args[index - 1];
            // Binds strings and nulls only; the library also binds longs, doubles and blobs.
            if (value == null) {
                binder.bindNull(index);
            } else {
                binder.bindString(index, (String) value);
            }
        }
    }
}
