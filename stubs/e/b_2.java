// Stand-in for the database library's database configuration.
package e;

import android.content.Context;

import spam.data.Migration;

import java.util.List;
import java.util.concurrent.Executor;

public final class b_2 {
    public final Context a;
    public final String b;
    public final List<Migration> migrations;
    public final boolean allowMainThreadQueries;
    public final Executor queryExecutor;

    public b_2(Context context, String name, List<Migration> migrations, boolean allowMainThreadQueries, Executor queryExecutor) {
        this.a = context;
        this.b = name;
        this.migrations = migrations;
        this.allowMainThreadQueries = allowMainThreadQueries;
        this.queryExecutor = queryExecutor;
    }
}
