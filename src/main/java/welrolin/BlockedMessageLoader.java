/*
 * Per-key lookup step that fetches rows from the blockedmessage table and appends them, as
 * BlockedMessageEntry objects, to a shared result list. Each accept call runs one parameterised
 * query, on blockContent when mode is 0 and on senderNumber otherwise. It then maps every row and
 * closes the cursor. Applied to several keys in turn, it gathers all their matches in one list.
 */
package welrolin;

import android.database.Cursor;

import analytics.core.DatabaseUtils;
import app.schema.BlockedMessageEntry;
import schema.BlockedMessageDaoImpl;

import database.RoomDatabase;
import database.SqlQuery;

import samsung.analytics.helper.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class BlockedMessageLoader implements Consumer {
    public final int mode;
    public final AnalyticsHelper helper;
    /**
     * Shared output list owned by the caller. Each accept appends to it and nothing here clears
     * it, so a key given twice adds its rows twice.
     */
    public final List results;

    public BlockedMessageLoader(AnalyticsHelper helper, ArrayList results, int mode) {
        this.mode = mode;
        this.helper = helper;
        this.results = results;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object item) {
        Cursor cursor;
        // Each item must be a String key; any other type fails the cast.
        String key = (String) item;
        // Mode 0 looks up by blocked content, any other mode by sender number
        switch (this.mode) {
            case 0:
                BlockedMessageDaoImpl contentDao = (BlockedMessageDaoImpl) this.helper.storage;
                contentDao.getClass();
                SqlQuery contentQuery = SqlQuery.acquire(1, "SELECT * FROM blockedmessage WHERE blockContent = ?");
                // A null key is bound as SQL NULL. Since "= NULL" is never true in SQL, such a
                // lookup returns no rows.
                if (key == null) {
                    contentQuery.bindNull(1);
                } else {
                    contentQuery.bindString(1, key);
                }
                RoomDatabase contentDatabase = contentDao.database;
                contentDatabase.checkThread();
                cursor = contentDatabase.query(contentQuery, null);
                ArrayList contentEntries;
                // Columns are located by name once, before the loop, so the mapping does not
                // depend on the table's column order.
                try {
                    int idIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "id");
                    int blockTypeIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "blockType");
                    int senderNumberIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "senderNumber");
                    int blockContentIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "blockContent");
                    int pidIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "pid");
                    // The list is sized from the row count, so adding every row never makes it
                    // grow.
                    contentEntries = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        BlockedMessageEntry entry = new BlockedMessageEntry();
                        entry.id = cursor.getInt(idIndex);
                        entry.blockType = cursor.getInt(blockTypeIndex);
                        // Nullable text columns are checked with isNull, so a stored NULL becomes
                        // a Java null; id and blockType are read as plain ints.
                        entry.senderNumber = cursor.isNull(senderNumberIndex) ? null : cursor.getString(senderNumberIndex);
                        entry.blockContent = cursor.isNull(blockContentIndex) ? null : cursor.getString(blockContentIndex);
                        entry.pid = cursor.isNull(pidIndex) ? null : cursor.getString(pidIndex);
                        contentEntries.add(entry);
                    }
                } finally {
                    // Closing the cursor and releasing the query run even when reading throws, so
                    // a failed lookup leaks neither.
                    cursor.close();
                    contentQuery.release();
                }
                // Rows are added only after the whole cursor has been read, so a failure partway
                // through adds nothing for this key.
                this.results.addAll(contentEntries);
                return;
            default:
                BlockedMessageDaoImpl senderDao = (BlockedMessageDaoImpl) this.helper.storage;
                senderDao.getClass();
                // Same steps as the content branch, filtering on senderNumber instead.
                SqlQuery senderQuery = SqlQuery.acquire(1, "SELECT * FROM blockedmessage WHERE senderNumber = ?");
                if (key == null) {
                    senderQuery.bindNull(1);
                } else {
                    senderQuery.bindString(1, key);
                }
                RoomDatabase senderDatabase = senderDao.database;
                senderDatabase.checkThread();
                cursor = senderDatabase.query(senderQuery, null);
                ArrayList senderEntries;
                try {
                    int idIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "id");
                    int blockTypeIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "blockType");
                    int senderNumberIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "senderNumber");
                    int blockContentIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "blockContent");
                    int pidIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "pid");
                    senderEntries = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        BlockedMessageEntry entry = new BlockedMessageEntry();
                        entry.id = cursor.getInt(idIndex);
                        entry.blockType = cursor.getInt(blockTypeIndex);
                        entry.senderNumber = cursor.isNull(senderNumberIndex) ? null : cursor.getString(senderNumberIndex);
                        entry.blockContent = cursor.isNull(blockContentIndex) ? null : cursor.getString(blockContentIndex);
                        entry.pid = cursor.isNull(pidIndex) ? null : cursor.getString(pidIndex);
                        senderEntries.add(entry);
                    }
                } finally {
                    cursor.close();
                    senderQuery.release();
                }
                this.results.addAll(senderEntries);
                return;
        }
    }
}
