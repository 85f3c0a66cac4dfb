/*
 * Runs one write against the DAO's database. Kinds 0 and 1 bind arg as the only parameter of the
 * DAO's primary or secondary delete statement and return the deleted row count. Any other kind
 * hands arg, as a one-element list, to the insert adapter and returns its row id. Each path checks
 * the thread and opens a transaction, marks it successful only after the statement returns, and
 * ends it in a finally block.
 */
package schema;

import database.RoomDatabase;

import sqlite.BoundStatement;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * One write to the BlockedMessage table, run in its own transaction: kind 0 deletes by sender
 * number and 1 by content (Integer count of deleted rows); 2 inserts a BlockedMessageEntry (Long row
 * id).
 */
public final class BlockedMessageOperation implements Callable {
    public final BlockedMessageDaoImpl dao;
    public final Object arg;
    public final int kind;

    public BlockedMessageOperation(BlockedMessageDaoImpl dao, Object arg, int kind) {
        this.dao = dao;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        RoomDatabase database = this.dao.database;
        switch (this.kind) {
            case 0:
                return delete(database, this.dao.primaryDeleteAdapter);
            case 1:
                return delete(database, this.dao.secondaryDeleteAdapter);
            // Every kind other than 0 and 1 inserts, so arg must then be an entry the insert
            // adapter binds. The cast to Long matches the row ids insertAll returns.
            default:
                database.checkThread();
                database.beginTransaction();
                try {
                    Long rowId = (Long) this.dao.insertAdapter.insertAll(Collections.singletonList(this.arg)).get(0);
                    database.setTransactionSuccessful();
                    return rowId;
                } finally {
                    database.endTransaction();
                }
        }
    }

    /**
     * The bound statement is released in the outer finally, so it goes back to the adapter even
     * when beginTransaction, the delete or endTransaction throws.
     */
    private Integer delete(RoomDatabase database, EntityDeleteAdapter adapter) {
        database.checkThread();
        BoundStatement bound = adapter.acquire();
        bound.bind((String) this.arg, 1);
        try {
            database.beginTransaction();
            try {
                int deleted = bound.executeDelete();
                database.setTransactionSuccessful();
                return deleted;
            } finally {
                database.endTransaction();
            }
        } finally {
            adapter.release(bound);
        }
    }
}
