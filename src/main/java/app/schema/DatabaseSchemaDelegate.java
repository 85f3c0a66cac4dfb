/*
 * Manages the schema for one of two local SQLite databases, chosen by databaseType. It creates and
 * drops the tables, removes triggers before a migration, stores the opened connection on the
 * owning database object, and checks that the tables on disk match the expected layout. The typed
 * constructors set both the schema version and the branch that every method takes, so databaseType
 * must agree with the runtime class of database. Each table is defined twice, as DDL in
 * createAllTables and as an expected TableInfo in onValidateSchema, and the two must change
 * together or validation reports a mismatch.
 */
package app.schema;

import com.samsung.aasaservice.mmd.blockedmessage.database.BlockedMessageDatabase_Impl;
import com.samsung.aasaservice.policy.database.SpamMessagePolicyDatabase_Impl;

import database.FrameworkDatabase;
import database.RoomDatabase;
import database.SchemaUtils;
import database.TableColumn;
import database.TableIndex;
import database.TableInfo;
import database.ValidationResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no connection of its own: each method receives the database handle as an argument and
 * reaches into the owning database object only for its callbacks list, its open connection and its
 * invalidation tracker.
 */
public final class DatabaseSchemaDelegate {
    // schema version of the database this delegate belongs to
    public final int version;
    // 0: blocked message database, anything else: spam message policy database
    public int databaseType;
    /**
     * Owning database object, downcast in each method to the concrete class that matches
     * databaseType; if the two disagree the cast throws ClassCastException, and if the field is
     * null the first field access throws.
     */
    public RoomDatabase database;

    /**
     * Blocked message variant: schema version 1, branch 0.
     */
    public DatabaseSchemaDelegate(BlockedMessageDatabase_Impl database) {
        // Chains to the int constructor first, because version is final and can only be assigned
        // there.
        this(1);
        this.databaseType = 0;
        this.database = database;
    }

    /**
     * Spam message policy variant: schema version 2, branch 1, which every switch below handles in
     * its default case.
     */
    public DatabaseSchemaDelegate(SpamMessagePolicyDatabase_Impl database) {
        this(2);
        this.databaseType = 1;
        this.database = database;
    }

    /**
     * Called directly, this constructor leaves databaseType at its default 0 and database null;
     * the typed constructors set both right after chaining here.
     */
    public DatabaseSchemaDelegate(int version) {
        this.version = version;
    }

    /**
     * Every statement uses IF NOT EXISTS or OR REPLACE, so running this on a database that already
     * has the tables does not fail.
     */
    public final void createAllTables(FrameworkDatabase db) {
        switch (this.databaseType) {
            case 0:
                // AUTOINCREMENT makes SQLite hand out ids that are not reused after rows are
                // deleted; every column except id and blockType accepts NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `BlockedMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blockType` INTEGER NOT NULL, `senderNumber` TEXT, `blockContent` TEXT, `pid` TEXT)");
                // Unique over the pair: a second row with pid 'a' and blockType 2 is rejected,
                // while pid 'a' with blockType 3 is accepted; SQLite treats NULL values as
                // distinct, so rows with a NULL pid never conflict here.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BlockedMessage_pid_blockType` ON `BlockedMessage` (`pid`, `blockType`)");
                // The master table keeps one identity hash for the whole schema; dropAllTables
                // does not drop it.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id makes this statement overwrite the same single row each time
                // instead of adding a new one.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e2beec81527c7d627c3b918463212bc7')");
                return;
            default:
                // The four policy tables share one layout with pid as a NOT NULL text primary key,
                // so a plain insert that repeats an existing pid violates the key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `SpamNumberInfo` (`baseVersion` INTEGER NOT NULL, `deltaVersion` INTEGER NOT NULL, `extra1` TEXT, `extra2` TEXT, `pid` TEXT NOT NULL, `value` TEXT NOT NULL, `isLogOnly` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `SpamUrlInfo` (`baseVersion` INTEGER NOT NULL, `deltaVersion` INTEGER NOT NULL, `extra1` TEXT, `extra2` TEXT, `pid` TEXT NOT NULL, `value` TEXT NOT NULL, `isLogOnly` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `AllowNumberInfo` (`baseVersion` INTEGER NOT NULL, `deltaVersion` INTEGER NOT NULL, `extra1` TEXT, `extra2` TEXT, `pid` TEXT NOT NULL, `value` TEXT NOT NULL, `isLogOnly` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `AllowKeywordInfo` (`baseVersion` INTEGER NOT NULL, `deltaVersion` INTEGER NOT NULL, `extra1` TEXT, `extra2` TEXT, `pid` TEXT NOT NULL, `value` TEXT NOT NULL, `isLogOnly` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The same single-row overwrite as in the blocked branch, with this schema's own
                // identity hash.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '84f2fffddbca375e6e96a62dcb2f2fad')");
                return;
        }
    }

    /**
     * Drops only the data tables and leaves the master table in place, then reads the owning
     * object's callbacks list; if that list is null or empty, the method returns right after the
     * drops.
     */
    public final void dropAllTables(FrameworkDatabase db) {
        switch (this.databaseType) {
            case 0:
                db.execSQL("DROP TABLE IF EXISTS `BlockedMessage`");
                // The cast depends on databaseType 0 having been set together with a blocked
                // message database.
                List blockedCallbacks = ((BlockedMessageDatabase_Impl) this.database).callbacks;
                if (blockedCallbacks != null) {
                    Iterator blockedIterator = blockedCallbacks.iterator();
                    if (blockedIterator.hasNext()) {
                        SyntheticHelper.castCallback(blockedIterator.next());
                        throw null;
                    }
                    return;
                }
                return;
            default:
                // The drop order is free because none of the policy tables declares a foreign key,
                // as the empty sets in onValidateSchema confirm.
                db.execSQL("DROP TABLE IF EXISTS `SpamNumberInfo`");
                db.execSQL("DROP TABLE IF EXISTS `SpamUrlInfo`");
                db.execSQL("DROP TABLE IF EXISTS `AllowNumberInfo`");
                db.execSQL("DROP TABLE IF EXISTS `AllowKeywordInfo`");
                List policyCallbacks = ((SpamMessagePolicyDatabase_Impl) this.database).callbacks;
                if (policyCallbacks != null) {
                    Iterator policyIterator = policyCallbacks.iterator();
                    if (policyIterator.hasNext()) {
                        SyntheticHelper.castCallback(policyIterator.next());
                        throw null;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Runs no SQL; it only reads the callbacks list of the owning object chosen by databaseType
     * and returns at once when that list is null or empty.
     */
    public final void invokeCallbacks() {
        switch (this.databaseType) {
            case 0:
                List blockedCallbacks = ((BlockedMessageDatabase_Impl) this.database).callbacks;
                if (blockedCallbacks != null) {
                    Iterator blockedIterator = blockedCallbacks.iterator();
                    if (blockedIterator.hasNext()) {
                        SyntheticHelper.castCallback(blockedIterator.next());
                        throw null;
                    }
                    return;
                }
                return;
            default:
                List policyCallbacks = ((SpamMessagePolicyDatabase_Impl) this.database).callbacks;
                if (policyCallbacks != null) {
                    Iterator policyIterator = policyCallbacks.iterator();
                    if (policyIterator.hasNext()) {
                        SyntheticHelper.castCallback(policyIterator.next());
                        throw null;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * The database reference is stored on the owning object before initInvalidationTracker(db) runs, so the tracker can use it.
     */
    public final void onOpen(FrameworkDatabase db) {
        // Both branches do the same steps on their own concrete class; only the cast differs.
        switch (this.databaseType) {
            case 0:
                ((BlockedMessageDatabase_Impl) this.database).openDatabase = db;
                ((BlockedMessageDatabase_Impl) this.database).initInvalidationTracker(db);
                List blockedCallbacks = ((BlockedMessageDatabase_Impl) this.database).callbacks;
                if (blockedCallbacks != null) {
                    Iterator blockedIterator = blockedCallbacks.iterator();
                    if (blockedIterator.hasNext()) {
                        SyntheticHelper.castCallback(blockedIterator.next());
                        throw null;
                    }
                    return;
                }
                return;
            default:
                ((SpamMessagePolicyDatabase_Impl) this.database).openDatabase = db;
                ((SpamMessagePolicyDatabase_Impl) this.database).initInvalidationTracker(db);
                List policyCallbacks = ((SpamMessagePolicyDatabase_Impl) this.database).callbacks;
                if (policyCallbacks != null) {
                    Iterator policyIterator = policyCallbacks.iterator();
                    if (policyIterator.hasNext()) {
                        SyntheticHelper.castCallback(policyIterator.next());
                        throw null;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Both branches call the same helper, so the database type does not change what happens before
     * a migration; it works on the handle passed in, not on the stored database.
     */
    public final void onPreMigrate(FrameworkDatabase db) {
        switch (this.databaseType) {
            case 0:
                SchemaUtils.dropFtsSyncTriggers(db);
                return;
            default:
                SchemaUtils.dropFtsSyncTriggers(db);
                return;
        }
    }

    /**
     * Builds the expected shape of each table in memory, reads the actual shape with
     * TableInfo.read and compares the two with equals. The first mismatch is returned as invalid,
     * with both shapes in the message; only when every table matches does the method return a
     * valid result with a null message.
     */
    public final ValidationResult onValidateSchema(FrameworkDatabase db) {
        switch (this.databaseType) {
            case 0:
                // The capacity matches the five columns. Read against the CREATE statement, the
                // third argument is the NOT NULL flag and the fourth is the column's position in
                // the primary key, with 0 for columns outside it: id has true and 1, senderNumber
                // has false and 0.
                HashMap blockedMessageColumns = new HashMap(5);
                blockedMessageColumns.put("id", new TableColumn("id", "INTEGER", true, 1, null, 1));
                blockedMessageColumns.put("blockType", new TableColumn("blockType", "INTEGER", true, 0, null, 1));
                blockedMessageColumns.put("senderNumber", new TableColumn("senderNumber", "TEXT", false, 0, null, 1));
                blockedMessageColumns.put("blockContent", new TableColumn("blockContent", "TEXT", false, 0, null, 1));
                blockedMessageColumns.put("pid", new TableColumn("pid", "TEXT", false, 0, null, 1));
                // An empty set, because the table declares no foreign keys.
                HashSet blockedMessageForeignKeys = new HashSet(0);
                HashSet blockedMessageIndices = new HashSet(1);
                // Must mirror the CREATE UNIQUE INDEX statement: the same name, unique set to
                // true, columns in the order pid then blockType, and both ascending, which is
                // SQLite's default when the DDL gives no order.
                blockedMessageIndices.add(new TableIndex("index_BlockedMessage_pid_blockType", true, Arrays.asList("pid", "blockType"), Arrays.asList("ASC", "ASC")));
                TableInfo expectedBlockedMessage = new TableInfo("BlockedMessage", blockedMessageColumns, blockedMessageForeignKeys, blockedMessageIndices);
                TableInfo foundBlockedMessage = TableInfo.read(db, "BlockedMessage");
                // The message names the table and its entity class, then prints the expected shape
                // and the found shape on separate lines using the TableInfo string form.
                return !expectedBlockedMessage.equals(foundBlockedMessage) ? new ValidationResult(false, "BlockedMessage(com.samsung.aasaservice.mmd.blockedmessage.database.BlockedMessage).\n Expected:\n" + expectedBlockedMessage + "\n Found:\n" + foundBlockedMessage) : new ValidationResult(true, null);
            default:
                // The same pattern repeats for each of the four policy tables, checked in the
                // order they are created; a mismatch ends the method, so later tables are not
                // read.
                HashMap spamNumberColumns = new HashMap(7);
                spamNumberColumns.put("baseVersion", new TableColumn("baseVersion", "INTEGER", true, 0, null, 1));
                spamNumberColumns.put("deltaVersion", new TableColumn("deltaVersion", "INTEGER", true, 0, null, 1));
                spamNumberColumns.put("extra1", new TableColumn("extra1", "TEXT", false, 0, null, 1));
                spamNumberColumns.put("extra2", new TableColumn("extra2", "TEXT", false, 0, null, 1));
                // pid has primary key position 1 and NOT NULL, matching PRIMARY KEY(`pid`) in
                // createAllTables.
                spamNumberColumns.put("pid", new TableColumn("pid", "TEXT", true, 1, null, 1));
                spamNumberColumns.put("value", new TableColumn("value", "TEXT", true, 0, null, 1));
                spamNumberColumns.put("isLogOnly", new TableColumn("isLogOnly", "INTEGER", true, 0, null, 1));
                HashSet spamNumberForeignKeys = new HashSet(0);
                // No indices are expected, because the DDL creates none for this table.
                HashSet spamNumberIndices = new HashSet(0);
                TableInfo expectedSpamNumber = new TableInfo("SpamNumberInfo", spamNumberColumns, spamNumberForeignKeys, spamNumberIndices);
                TableInfo foundSpamNumber = TableInfo.read(db, "SpamNumberInfo");
                // Returns before SpamUrlInfo is read.
                if (!expectedSpamNumber.equals(foundSpamNumber)) {
                    return new ValidationResult(false, "SpamNumberInfo(com.samsung.aasaservice.policy.database.SpamNumberInfo).\n Expected:\n" + expectedSpamNumber + "\n Found:\n" + foundSpamNumber);
                }
                // Reached only when SpamNumberInfo matched; the column definitions are identical
                // to the previous table.
                HashMap spamUrlColumns = new HashMap(7);
                spamUrlColumns.put("baseVersion", new TableColumn("baseVersion", "INTEGER", true, 0, null, 1));
                spamUrlColumns.put("deltaVersion", new TableColumn("deltaVersion", "INTEGER", true, 0, null, 1));
                spamUrlColumns.put("extra1", new TableColumn("extra1", "TEXT", false, 0, null, 1));
                spamUrlColumns.put("extra2", new TableColumn("extra2", "TEXT", false, 0, null, 1));
                spamUrlColumns.put("pid", new TableColumn("pid", "TEXT", true, 1, null, 1));
                spamUrlColumns.put("value", new TableColumn("value", "TEXT", true, 0, null, 1));
                spamUrlColumns.put("isLogOnly", new TableColumn("isLogOnly", "INTEGER", true, 0, null, 1));
                HashSet spamUrlForeignKeys = new HashSet(0);
                HashSet spamUrlIndices = new HashSet(0);
                TableInfo expectedSpamUrl = new TableInfo("SpamUrlInfo", spamUrlColumns, spamUrlForeignKeys, spamUrlIndices);
                TableInfo foundSpamUrl = TableInfo.read(db, "SpamUrlInfo");
                if (!expectedSpamUrl.equals(foundSpamUrl)) {
                    return new ValidationResult(false, "SpamUrlInfo(com.samsung.aasaservice.policy.database.SpamUrlInfo).\n Expected:\n" + expectedSpamUrl + "\n Found:\n" + foundSpamUrl);
                }
                // Reached only when the first two tables matched.
                HashMap allowNumberColumns = new HashMap(7);
                allowNumberColumns.put("baseVersion", new TableColumn("baseVersion", "INTEGER", true, 0, null, 1));
                allowNumberColumns.put("deltaVersion", new TableColumn("deltaVersion", "INTEGER", true, 0, null, 1));
                allowNumberColumns.put("extra1", new TableColumn("extra1", "TEXT", false, 0, null, 1));
                allowNumberColumns.put("extra2", new TableColumn("extra2", "TEXT", false, 0, null, 1));
                allowNumberColumns.put("pid", new TableColumn("pid", "TEXT", true, 1, null, 1));
                allowNumberColumns.put("value", new TableColumn("value", "TEXT", true, 0, null, 1));
                allowNumberColumns.put("isLogOnly", new TableColumn("isLogOnly", "INTEGER", true, 0, null, 1));
                HashSet allowNumberForeignKeys = new HashSet(0);
                HashSet allowNumberIndices = new HashSet(0);
                TableInfo expectedAllowNumber = new TableInfo("AllowNumberInfo", allowNumberColumns, allowNumberForeignKeys, allowNumberIndices);
                TableInfo foundAllowNumber = TableInfo.read(db, "AllowNumberInfo");
                if (!expectedAllowNumber.equals(foundAllowNumber)) {
                    return new ValidationResult(false, "AllowNumberInfo(com.samsung.aasaservice.policy.database.AllowNumberInfo).\n Expected:\n" + expectedAllowNumber + "\n Found:\n" + foundAllowNumber);
                }
                // The last table; its result decides the whole validation, since the three earlier
                // tables have already matched.
                HashMap allowKeywordColumns = new HashMap(7);
                allowKeywordColumns.put("baseVersion", new TableColumn("baseVersion", "INTEGER", true, 0, null, 1));
                allowKeywordColumns.put("deltaVersion", new TableColumn("deltaVersion", "INTEGER", true, 0, null, 1));
                allowKeywordColumns.put("extra1", new TableColumn("extra1", "TEXT", false, 0, null, 1));
                allowKeywordColumns.put("extra2", new TableColumn("extra2", "TEXT", false, 0, null, 1));
                allowKeywordColumns.put("pid", new TableColumn("pid", "TEXT", true, 1, null, 1));
                allowKeywordColumns.put("value", new TableColumn("value", "TEXT", true, 0, null, 1));
                allowKeywordColumns.put("isLogOnly", new TableColumn("isLogOnly", "INTEGER", true, 0, null, 1));
                HashSet allowKeywordForeignKeys = new HashSet(0);
                HashSet allowKeywordIndices = new HashSet(0);
                TableInfo expectedAllowKeyword = new TableInfo("AllowKeywordInfo", allowKeywordColumns, allowKeywordForeignKeys, allowKeywordIndices);
                TableInfo foundAllowKeyword = TableInfo.read(db, "AllowKeywordInfo");
                return !expectedAllowKeyword.equals(foundAllowKeyword) ? new ValidationResult(false, "AllowKeywordInfo(com.samsung.aasaservice.policy.database.AllowKeywordInfo).\n Expected:\n" + expectedAllowKeyword + "\n Found:\n" + foundAllowKeyword) : new ValidationResult(true, null);
        }
    }
}
