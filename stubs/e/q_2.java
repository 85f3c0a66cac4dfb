// Stand-in for the database library's bound query (a SQL string with its arguments).
package e;

import query.Query;
import query.QueryBinder;

public final class q_2 implements Query {
    public String sql;
    public final Object[] args;

    public q_2(int argCount) {
        this.args = new Object[argCount];
    }

    /** A query with room for count arguments, all unbound. */
    public static q_2 i(int count, String sql) {
        q_2 query = new q_2(count);
        query.sql = sql;
        return query;
    }

    public void b(int index, String value) {
        args[index - 1] = value;
    }

    public void e(int index) {
        args[index - 1] = null;
    }

    /** Drops the bound arguments; the query is not used afterwards. */
    public void j() {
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
            if (value == null) {
                binder.bindNull(index);
            } else {
                binder.bindString(index, (String) value);
            }
        }
    }
}
