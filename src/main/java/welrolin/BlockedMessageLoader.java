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

/**
 * Runs one query per key and adds the matching entries to the shared result list. Mode 0 queries
 * by blockContent, and any other mode queries by senderNumber.
 */
public final class BlockedMessageLoader implements Consumer {
    public final int mode;
    public final AnalyticsHelper database;
    public final List results;

    public BlockedMessageLoader(AnalyticsHelper analyticsHelper, ArrayList arrayList, int i) {
        this.mode = i;
        this.database = analyticsHelper;
        this.results = arrayList;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        Cursor cursor;
        int i = this.mode;
        String str = (String) obj;
        // Mode 0 looks up by blocked content, any other mode by sender number
        switch (i) {
            case 0:
                BlockedMessageDaoImpl blockedMessageDao = (BlockedMessageDaoImpl) this.database.storage;
                blockedMessageDao.getClass();
                SqlQuery acquire = SqlQuery.acquire(1, "SELECT * FROM blockedmessage WHERE blockContent = ?");
                // A null key is bound as SQL NULL. An "=" comparison against NULL never matches,
                // so such a key yields no rows.
                if (str == null) {
                    acquire.bindNull(1);
                } else {
                    acquire.bindString(1, str);
                }
                RoomDatabase roomDatabase = (RoomDatabase) blockedMessageDao.database;
                roomDatabase.checkThread();
                cursor = roomDatabase.query(acquire, null);
                ArrayList arrayList;
                try {
                    int columnIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "id");
                    int columnIndex2 = DatabaseUtils.getColumnIndexOrThrow(cursor, "blockType");
                    int columnIndex3 = DatabaseUtils.getColumnIndexOrThrow(cursor, "senderNumber");
                    int columnIndex4 = DatabaseUtils.getColumnIndexOrThrow(cursor, "blockContent");
                    int columnIndex5 = DatabaseUtils.getColumnIndexOrThrow(cursor, "pid");
                    // The rows are collected into a local list and appended only after the cursor
                    // is closed. A failing read therefore adds no partial rows.
                    arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        BlockedMessageEntry blockedMessageEntry = new BlockedMessageEntry();
                        blockedMessageEntry.id = cursor.getInt(columnIndex);
                        blockedMessageEntry.blockType = cursor.getInt(columnIndex2);
                        // Nullable text columns are read as Java null instead of an empty string.
                        blockedMessageEntry.senderNumber = cursor.isNull(columnIndex3) ? null : cursor.getString(columnIndex3);
                        blockedMessageEntry.blockContent = cursor.isNull(columnIndex4) ? null : cursor.getString(columnIndex4);
                        blockedMessageEntry.pid = cursor.isNull(columnIndex5) ? null : cursor.getString(columnIndex5);
                        arrayList.add(blockedMessageEntry);
                    }
                } finally {
                    // The cursor is closed and the statement released even when column lookup
                    // throws for a missing column.
                    cursor.close();
                    acquire.release();
                }
                this.results.addAll(arrayList);
                return;
            default:
                BlockedMessageDaoImpl blockedMessageDao2 = (BlockedMessageDaoImpl) this.database.storage;
                blockedMessageDao2.getClass();
                SqlQuery acquire2 = SqlQuery.acquire(1, "SELECT * FROM blockedmessage WHERE senderNumber = ?");
                if (str == null) {
                    acquire2.bindNull(1);
                } else {
                    acquire2.bindString(1, str);
                }
                RoomDatabase roomDatabase2 = (RoomDatabase) blockedMessageDao2.database;
                roomDatabase2.checkThread();
                cursor = roomDatabase2.query(acquire2, null);
                ArrayList arrayList2;
                try {
                    int columnIndex6 = DatabaseUtils.getColumnIndexOrThrow(cursor, "id");
                    int columnIndex7 = DatabaseUtils.getColumnIndexOrThrow(cursor, "blockType");
                    int columnIndex8 = DatabaseUtils.getColumnIndexOrThrow(cursor, "senderNumber");
                    int columnIndex9 = DatabaseUtils.getColumnIndexOrThrow(cursor, "blockContent");
                    int columnIndex10 = DatabaseUtils.getColumnIndexOrThrow(cursor, "pid");
                    arrayList2 = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        BlockedMessageEntry blockedMessageEntry2 = new BlockedMessageEntry();
                        blockedMessageEntry2.id = cursor.getInt(columnIndex6);
                        blockedMessageEntry2.blockType = cursor.getInt(columnIndex7);
                        blockedMessageEntry2.senderNumber = cursor.isNull(columnIndex8) ? null : cursor.getString(columnIndex8);
                        blockedMessageEntry2.blockContent = cursor.isNull(columnIndex9) ? null : cursor.getString(columnIndex9);
                        blockedMessageEntry2.pid = cursor.isNull(columnIndex10) ? null : cursor.getString(columnIndex10);
                        arrayList2.add(blockedMessageEntry2);
                    }
                } finally {
                    cursor.close();
                    acquire2.release();
                }
                this.results.addAll(arrayList2);
                return;
        }
    }
}
