// Stand-in for the database library's shared statement (one compiled statement reused while free).
package database;

import sqlite.BoundStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedStatement {
    public final RoomDatabase database;
    public final AtomicBoolean inUse = new AtomicBoolean(false);
    public volatile BoundStatement statement;

    public SharedStatement(RoomDatabase database) {
        this.database = database;
    }

    /** The SQL this statement compiles. */
    public abstract String createQuery();

    /**
     * Hands out the cached statement when it is free, or a new one while another caller holds it.
     */
    public BoundStatement acquire() {
        database.checkThread();
        if (inUse.compareAndSet(false, true)) {
            if (statement == null) {
                statement = database.compileStatement(createQuery());
            }
            return statement;
        }
        return database.compileStatement(createQuery());
    }

    public void release(BoundStatement bound) {
        if (bound == statement) {
            inUse.set(false);
        }
    }
}
