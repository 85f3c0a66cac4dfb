/*
 * Builds and runs INSERT OR REPLACE statements for five tables, picked by variant. insertAll takes
 * a statement from the shared-statement base, binds each entity in turn, executes it and collects
 * the new row ids, then releases the statement in finally. The same variant number picks the SQL
 * in createQuery and the field mapping in bind, so the two switches must stay in step. bind casts
 * each entity to the class its variant expects, so a list of another class fails with a
 * ClassCastException.
 */
package schema;

import app.schema.BlockedMessageEntry;

import database.RoomDatabase;
import database.SharedStatement;

import spam.data.SpamNumberInfo;
import spam.data.SpamPhoneInfo;
import spam.data.SpamUrlEntry;
import spam.data.SpamUrlInfo;

import sqlite.BoundStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Inserts entities with INSERT OR REPLACE, so a row with the same key is replaced. Variants:
 * 0 BlockedMessage, 1 AllowKeywordInfo, 2 AllowNumberInfo, 3 SpamNumberInfo, 4 SpamUrlInfo.
 */
public final class EntityInsertAdapter extends SharedStatement {
    public final int variant;

    public EntityInsertAdapter(RoomDatabase database, int variant) {
        super(database);
        this.variant = variant;
    }

    @Override
    public final String createQuery() {
        switch (this.variant) {
            case 0:
                // id 0 is bound as NULL so the table assigns the next id
                return "INSERT OR REPLACE INTO `BlockedMessage` (`id`,`blockType`,`senderNumber`,`blockContent`,`pid`) VALUES (nullif(?, 0),?,?,?,?)";
            case 1:
                return policyInsert("AllowKeywordInfo");
            case 2:
                return policyInsert("AllowNumberInfo");
            case 3:
                return policyInsert("SpamNumberInfo");
            default:
                return policyInsert("SpamUrlInfo");
        }
    }

    /**
     * All four policy tables share one seven-column layout. In the allow tables, whose DDL makes
     * pid the primary key, a second entry with the same pid replaces the first row.
     */
    private static String policyInsert(String table) {
        return "INSERT OR REPLACE INTO `" + table + "` (`baseVersion`,`deltaVersion`,`extra1`,`extra2`,`pid`,`value`,`isLogOnly`) VALUES (?,?,?,?,?,?,?)";
    }

    /** Inserts each entity in order and returns their row ids as Longs. */
    public final List insertAll(List entities) {
        // One statement serves every entity. Each bind call fills every parameter slot, five for
        // variant 0 and seven otherwise, so no value from the previous entity carries over.
        BoundStatement statement = acquire();
        try {
            // Ids keep the order of the input list, so for a single-entity insert, element 0 is
            // that entity's row id.
            ArrayList<Long> rowIds = new ArrayList<>(entities.size());
            for (Object entity : entities) {
                bind(statement, entity);
                rowIds.add(statement.executeInsert());
            }
            return rowIds;
        } finally {
            release(statement);
        }
    }

    private void bind(BoundStatement statement, Object entity) {
        switch (this.variant) {
            case 0: {
                BlockedMessageEntry entry = (BlockedMessageEntry) entity;
                // An entry with id 0 binds 0, which nullif turns into NULL, so the table assigns a
                // new id. An entry with id 7 keeps 7, and REPLACE overwrites row 7 if it exists.
                statement.bind(entry.id, 1);
                statement.bind(entry.blockType, 2);
                statement.bind(entry.senderNumber, 3);
                statement.bind(entry.blockContent, 4);
                statement.bind(entry.pid, 5);
                return;
            }
            case 1: {
                SpamPhoneInfo info = (SpamPhoneInfo) entity;
                bindPolicy(statement, info.baseVersion, info.deltaVersion, info.extra1, info.extra2, info.pid, info.value, info.logOnly);
                return;
            }
            case 2: {
                SpamUrlInfo info = (SpamUrlInfo) entity;
                bindPolicy(statement, info.baseVersion, info.deltaVersion, info.extra1, info.extra2, info.pid, info.value, info.logOnly);
                return;
            }
            case 3: {
                SpamNumberInfo info = (SpamNumberInfo) entity;
                bindPolicy(statement, info.baseVersion, info.deltaVersion, info.extra1, info.extra2, info.pid, info.value, info.logOnly);
                return;
            }
            // The default branch covers variant 4 and any other value, matching createQuery's
            // default of SpamUrlInfo.
            default: {
                SpamUrlEntry info = (SpamUrlEntry) entity;
                bindPolicy(statement, info.baseVersion, info.deltaVersion, info.extra1, info.extra2, info.pid, info.value, info.logOnly);
            }
        }
    }

    private static void bindPolicy(BoundStatement statement, int baseVersion, int deltaVersion, String extra1, String extra2,
            String pid, String value, boolean logOnly) {
        // Parameter indexes start at 1 and follow the column order in policyInsert.
        statement.bind(baseVersion, 1);
        statement.bind(deltaVersion, 2);
        statement.bind(extra1, 3);
        statement.bind(extra2, 4);
        statement.bind(pid, 5);
        statement.bind(value, 6);
        // isLogOnly is an INTEGER NOT NULL column, so the boolean is stored as 1 or 0.
        statement.bind(logOnly ? 1 : 0, 7);
    }
}
