// Stand-in for the database library's database configuration.
package database;

import android.content.Context;

import spam.data.Migration;

import java.util.List;
import java.util.concurrent.Executor;

public final class DatabaseConfiguration {
    public final Context context;
    public final String name;
    /**
     * Room keeps these in a migration container keyed by version, not a list.
     */
    public final List<Migration> migrations;
    public final boolean allowMainThreadQueries;
    public final Executor queryExecutor;

    public DatabaseConfiguration(Context context, String name, List<Migration> migrations, boolean allowMainThreadQueries, Executor queryExecutor) {
        this.context = context;
        this.name = name;
        this.migrations = migrations;
        this.allowMainThreadQueries = allowMainThreadQueries;
        this.queryExecutor = queryExecutor;
    }
}
