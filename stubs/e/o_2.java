// Stand-in for the database library's database base class that generated _Impl classes extend.
package e;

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

public abstract class o_2 {
    // the open database, set by the schema delegate when the database opens
    public volatile i.b_2 a;
    // user callbacks; none are registered, so this stays null
    public List g;
    // runs transactions one at a time on the query executor
    public Executor internalTransactionExecutor;
    public Executor queryExecutor;
    public h.a_2 openHelper;
    public k invalidationTracker;
    public boolean allowMainThreadQueries;

    /** A user callback of the database; none are registered. */
    public abstract static class Callback {
    }

    public abstract k d();

    public abstract h.a_2 e(b_2 configuration);

    public abstract List f(LinkedHashMap autoMigrationSpecs);

    public abstract Set h();

    public abstract Map i();

    /** Wires the generated parts to the configuration; the builder calls it once. */
    public void init(b_2 configuration) {
        this.invalidationTracker = d();
        configuration.migrations.addAll(f(new LinkedHashMap()));
        this.openHelper = e(configuration);
        this.allowMainThreadQueries = configuration.allowMainThreadQueries;
        this.queryExecutor = configuration.queryExecutor;
        this.internalTransactionExecutor = MoreExecutors.newSequentialExecutor(configuration.queryExecutor);
    }

    /** Refuses database access on the main thread unless main thread queries are allowed. */
    public void b() {
        if (allowMainThreadQueries) {
            return;
        }
        if (Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
        }
    }

    /** Called from the schema delegate's onOpen with the just opened database. */
    public void k(i.b_2 db) {
        invalidationTracker.init(db);
    }

    public Cursor l(q_2 query, CancellationSignal signal) {
        b();
        return openHelper.getWritableDatabase().query(query, signal);
    }

    public BoundStatement compileStatement(String sql) {
        b();
        return openHelper.getWritableDatabase().compileStatement(sql);
    }

    public void beginTransaction() {
        b();
        openHelper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        openHelper.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        openHelper.getWritableDatabase().endTransaction();
    }

    public void close() {
        openHelper.close();
    }
}
