// Stand-in for the database library's database base class that generated _Impl classes extend.
package database;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.Looper;

import com.google.common.util.concurrent.MoreExecutors;

import sqlite.BoundStatement;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class RoomDatabase {
    // the open database, set by the schema delegate when the database opens
    public volatile FrameworkDatabase openDatabase;
    // user callbacks; none are registered, so this stays null
    public List callbacks;
    // runs transactions one at a time on the query executor
    public Executor internalTransactionExecutor;
    public Executor queryExecutor;
    public DatabaseOpenHelper openHelper;
    public InvalidationTracker invalidationTracker;
    public boolean allowMainThreadQueries;

    /** A user callback of the database; none are registered. */
    public abstract static class Callback {
    }

    public abstract InvalidationTracker createInvalidationTracker();

    public abstract DatabaseOpenHelper createOpenHelper(DatabaseConfiguration configuration);

    public abstract List getAutoMigrations(LinkedHashMap autoMigrationSpecs);

    public abstract Set getRequiredAutoMigrationSpecs();

    public abstract Map getRequiredTypeConverters();

    /** Wires the generated parts to the configuration; the builder calls it once. */
    public void init(DatabaseConfiguration configuration) {
        this.invalidationTracker = createInvalidationTracker();
        configuration.migrations.addAll(getAutoMigrations(new LinkedHashMap()));
        this.openHelper = createOpenHelper(configuration);
        this.allowMainThreadQueries = configuration.allowMainThreadQueries;
        this.queryExecutor = configuration.queryExecutor;
        this.internalTransactionExecutor = MoreExecutors.newSequentialExecutor(configuration.queryExecutor);
    }

    /** Refuses database access on the main thread unless main thread queries are allowed. */
    public void checkThread() {
        if (allowMainThreadQueries) {
            return;
        }
        if (Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
        }
    }

    /** Called from the schema delegate's onOpen with the just opened database. */
    public void initInvalidationTracker(FrameworkDatabase db) {
        invalidationTracker.init(db);
    }

    public Cursor query(SqlQuery query, CancellationSignal signal) {
        checkThread();
        return openHelper.getWritableDatabase().query(query, signal);
    }

    public BoundStatement compileStatement(String sql) {
        checkThread();
        return openHelper.getWritableDatabase().compileStatement(sql);
    }

    public void beginTransaction() {
        checkThread();
        openHelper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        openHelper.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        // Unlike the library, neither beginning nor ending a transaction syncs or refreshes the
        // invalidation tracker.
        openHelper.getWritableDatabase().endTransaction();
    }

    public void close() {
        openHelper.close();
    }
}
