package app.schema;

import com.samsung.aasaservice.mmd.blockedmessage.database.BlockedMessageDatabase_Impl;
import com.samsung.aasaservice.policy.database.SpamMessagePolicyDatabase_Impl;

import e.o_2;
import e.p_2;
import g.a_2;
import g.d_2;
import g.e_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * One delegate serves two databases, chosen by databaseType, and every method switches on that
 * field. Any new type needs a case in each method, or it silently falls through to the
 * policy-database branch.
 */
public final class DatabaseSchemaDelegate {
    // schema version of the database this delegate belongs to
    public final int version;
    // 0: blocked message database, anything else: spam message policy database
    public int databaseType;
    public o_2 database;

    /**
     * Blocked message database is schema version 1.
     */
    public DatabaseSchemaDelegate(BlockedMessageDatabase_Impl database) {
        this(1);
        this.databaseType = 0;
        this.database = database;
    }

    /**
     * Spam message policy database is schema version 2.
     */
    public DatabaseSchemaDelegate(SpamMessagePolicyDatabase_Impl database) {
        this(2);
        this.databaseType = 1;
        this.database = database;
    }

    /**
     * Sets the version alone. Used directly, database stays null, and every method except
     * createAllTables, dropAllTables' SQL and onPreMigrate would hit a null dereference.
     */
    public DatabaseSchemaDelegate(int version) {
        this.version = version;
    }

    /**
     * Every statement uses IF NOT EXISTS or INSERT OR REPLACE, so running this on a database that
     * already has the tables is harmless.
     */
    public final void createAllTables(i.b_2 db) {
        switch (this.databaseType) {
            case 0:
                db.k("CREATE TABLE IF NOT EXISTS `BlockedMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blockType` INTEGER NOT NULL, `senderNumber` TEXT, `blockContent` TEXT, `pid` TEXT)");
                // Unique on (pid, blockType): the same pid may be stored once per block type, and
                // a second insert of an existing pair fails unless the insert resolves conflicts.
                db.k("CREATE UNIQUE INDEX IF NOT EXISTS `index_BlockedMessage_pid_blockType` ON `BlockedMessage` (`pid`, `blockType`)");
                // Same table and layout for both database types; only the hash value written into
                // it differs.
                db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash must change whenever the BlockedMessage schema changes. This row is
                // upserted at id 42, so recreating tables never leaves a second row.
                db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e2beec81527c7d627c3b918463212bc7')");
                return;
            default:
                // The four policy tables share one column layout keyed by pid; a change to one is
                // not copied to the others automatically.
                db.k("CREATE TABLE IF NOT EXISTS `SpamNumberInfo` (`baseVersion` INTEGER NOT NULL, `deltaVersion` INTEGER NOT NULL, `extra1` TEXT, `extra2` TEXT, `pid` TEXT NOT NULL, `value` TEXT NOT NULL, `isLogOnly` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
                db.k("CREATE TABLE IF NOT EXISTS `SpamUrlInfo` (`baseVersion` INTEGER NOT NULL, `deltaVersion` INTEGER NOT NULL, `extra1` TEXT, `extra2` TEXT, `pid` TEXT NOT NULL, `value` TEXT NOT NULL, `isLogOnly` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
                db.k("CREATE TABLE IF NOT EXISTS `AllowNumberInfo` (`baseVersion` INTEGER NOT NULL, `deltaVersion` INTEGER NOT NULL, `extra1` TEXT, `extra2` TEXT, `pid` TEXT NOT NULL, `value` TEXT NOT NULL, `isLogOnly` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
                db.k("CREATE TABLE IF NOT EXISTS `AllowKeywordInfo` (`baseVersion` INTEGER NOT NULL, `deltaVersion` INTEGER NOT NULL, `extra1` TEXT, `extra2` TEXT, `pid` TEXT NOT NULL, `value` TEXT NOT NULL, `isLogOnly` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
                db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash is separate from the blocked-message one and has to be kept in step
                // with the four policy tables below.
                db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '84f2fffddbca375e6e96a62dcb2f2fad')");
                return;
        }
    }

    /**
     * Only tables are dropped. room_master_table is left in place and is overwritten by the next
     * createAllTables call.
     */
    public final void dropAllTables(i.b_2 db) {
        switch (this.databaseType) {
            case 0:
                db.k("DROP TABLE IF EXISTS `BlockedMessage`");
                // The cast relies on databaseType having been set by the matching constructor; a
                // mismatched pair throws ClassCastException here.
                List list2 = ((BlockedMessageDatabase_Impl) this.database).g;
                if (list2 != null) {
                    Iterator it = list2.iterator();
                    if (it.hasNext()) {
                        SyntheticHelper.castCallback(it.next());
                        throw null;
                    }
                    return;
                }
                return;
            default:
                db.k("DROP TABLE IF EXISTS `SpamNumberInfo`");
                db.k("DROP TABLE IF EXISTS `SpamUrlInfo`");
                db.k("DROP TABLE IF EXISTS `AllowNumberInfo`");
                db.k("DROP TABLE IF EXISTS `AllowKeywordInfo`");
                List list3 = ((SpamMessagePolicyDatabase_Impl) this.database).g;
                if (list3 != null) {
                    Iterator it2 = list3.iterator();
                    if (it2.hasNext()) {
                        SyntheticHelper.castCallback(it2.next());
                        throw null;
                    }
                    return;
                }
                return;
        }
    }

    public final void invokeCallbacks() {
        switch (this.databaseType) {
            case 0:
                List list = ((BlockedMessageDatabase_Impl) this.database).g;
                if (list != null) {
                    Iterator it = list.iterator();
                    if (it.hasNext()) {
                        SyntheticHelper.castCallback(it.next());
                        throw null;
                    }
                    return;
                }
                return;
            default:
                List list2 = ((SpamMessagePolicyDatabase_Impl) this.database).g;
                if (list2 != null) {
                    Iterator it2 = list2.iterator();
                    if (it2.hasNext()) {
                        SyntheticHelper.castCallback(it2.next());
                        throw null;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * The database reference is stored on the owning object before k(db) runs, so k can use it.
     */
    public final void onOpen(i.b_2 db) {
        switch (this.databaseType) {
            case 0:
                ((BlockedMessageDatabase_Impl) this.database).a = db;
                ((BlockedMessageDatabase_Impl) this.database).k(db);
                List list = ((BlockedMessageDatabase_Impl) this.database).g;
                if (list != null) {
                    Iterator it = list.iterator();
                    if (it.hasNext()) {
                        SyntheticHelper.castCallback(it.next());
                        throw null;
                    }
                    return;
                }
                return;
            default:
                ((SpamMessagePolicyDatabase_Impl) this.database).a = db;
                ((SpamMessagePolicyDatabase_Impl) this.database).k(db);
                List list2 = ((SpamMessagePolicyDatabase_Impl) this.database).g;
                if (list2 != null) {
                    Iterator it2 = list2.iterator();
                    if (it2.hasNext()) {
                        SyntheticHelper.castCallback(it2.next());
                        throw null;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Runs before any migration step for both database types alike.
     */
    public final void onPreMigrate(i.b_2 db) {
        switch (this.databaseType) {
            case 0:
                z.a_2.i(db);
                return;
            default:
                z.a_2.i(db);
                return;
        }
    }

    /**
     * Builds the expected shape of each table and compares it with what the open database reports.
     * The column lists here must match createAllTables exactly, name for name, type for type,
     * nullability and key position included.
     */
    public final p_2 onValidateSchema(i.b_2 db) {
        switch (this.databaseType) {
            case 0:
                HashMap hashMap = new HashMap(5);
                // id is primary-key position 1; every other column uses 0, meaning not part of the
                // key.
                hashMap.put("id", new a_2("id", "INTEGER", true, 1, null, 1));
                hashMap.put("blockType", new a_2("blockType", "INTEGER", true, 0, null, 1));
                hashMap.put("senderNumber", new a_2("senderNumber", "TEXT", false, 0, null, 1));
                hashMap.put("blockContent", new a_2("blockContent", "TEXT", false, 0, null, 1));
                // pid is nullable here because the CREATE statement declares it plain TEXT. SQLite
                // unique indexes treat NULLs as distinct, so rows with a null pid do not collide.
                hashMap.put("pid", new a_2("pid", "TEXT", false, 0, null, 1));
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(1);
                hashSet2.add(new d_2("index_BlockedMessage_pid_blockType", true, Arrays.asList("pid", "blockType"), Arrays.asList("ASC", "ASC")));
                e_2 expectedBlockedMessage = new e_2("BlockedMessage", hashMap, hashSet, hashSet2);
                e_2 foundBlockedMessage = e_2.a(db, "BlockedMessage");
                // Only one table is checked for this type. The message puts the expected and found
                // descriptions side by side so a mismatch can be diagnosed from the log alone.
                return !expectedBlockedMessage.equals(foundBlockedMessage) ? new p_2(false, "BlockedMessage(com.samsung.aasaservice.mmd.blockedmessage.database.BlockedMessage).\n Expected:\n" + expectedBlockedMessage + "\n Found:\n" + foundBlockedMessage) : new p_2(true, null);
            default:
                HashMap hashMap2 = new HashMap(7);
                hashMap2.put("baseVersion", new a_2("baseVersion", "INTEGER", true, 0, null, 1));
                hashMap2.put("deltaVersion", new a_2("deltaVersion", "INTEGER", true, 0, null, 1));
                hashMap2.put("extra1", new a_2("extra1", "TEXT", false, 0, null, 1));
                hashMap2.put("extra2", new a_2("extra2", "TEXT", false, 0, null, 1));
                // pid is the only primary-key column, matching PRIMARY KEY(`pid`) in
                // createAllTables; value 1 marks its position in the key.
                hashMap2.put("pid", new a_2("pid", "TEXT", true, 1, null, 1));
                hashMap2.put("value", new a_2("value", "TEXT", true, 0, null, 1));
                hashMap2.put("isLogOnly", new a_2("isLogOnly", "INTEGER", true, 0, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                // Both empty sets must match the table exactly; adding an index or foreign key to
                // SpamNumberInfo in createAllTables without adding it here fails validation.
                e_2 expectedSpamNumber = new e_2("SpamNumberInfo", hashMap2, hashSet3, hashSet4);
                e_2 foundSpamNumber = e_2.a(db, "SpamNumberInfo");
                // Checks stop at the first table that differs, so a report names only that table
                // even if later ones are also wrong.
                if (!expectedSpamNumber.equals(foundSpamNumber)) {
                    return new p_2(false, "SpamNumberInfo(com.samsung.aasaservice.policy.database.SpamNumberInfo).\n Expected:\n" + expectedSpamNumber + "\n Found:\n" + foundSpamNumber);
                }
                HashMap hashMap3 = new HashMap(7);
                hashMap3.put("baseVersion", new a_2("baseVersion", "INTEGER", true, 0, null, 1));
                hashMap3.put("deltaVersion", new a_2("deltaVersion", "INTEGER", true, 0, null, 1));
                hashMap3.put("extra1", new a_2("extra1", "TEXT", false, 0, null, 1));
                hashMap3.put("extra2", new a_2("extra2", "TEXT", false, 0, null, 1));
                hashMap3.put("pid", new a_2("pid", "TEXT", true, 1, null, 1));
                hashMap3.put("value", new a_2("value", "TEXT", true, 0, null, 1));
                hashMap3.put("isLogOnly", new a_2("isLogOnly", "INTEGER", true, 0, null, 1));
                HashSet hashSet5 = new HashSet(0);
                HashSet hashSet6 = new HashSet(0);
                e_2 expectedSpamUrl = new e_2("SpamUrlInfo", hashMap3, hashSet5, hashSet6);
                e_2 foundSpamUrl = e_2.a(db, "SpamUrlInfo");
                if (!expectedSpamUrl.equals(foundSpamUrl)) {
                    return new p_2(false, "SpamUrlInfo(com.samsung.aasaservice.policy.database.SpamUrlInfo).\n Expected:\n" + expectedSpamUrl + "\n Found:\n" + foundSpamUrl);
                }
                HashMap hashMap4 = new HashMap(7);
                hashMap4.put("baseVersion", new a_2("baseVersion", "INTEGER", true, 0, null, 1));
                hashMap4.put("deltaVersion", new a_2("deltaVersion", "INTEGER", true, 0, null, 1));
                hashMap4.put("extra1", new a_2("extra1", "TEXT", false, 0, null, 1));
                hashMap4.put("extra2", new a_2("extra2", "TEXT", false, 0, null, 1));
                hashMap4.put("pid", new a_2("pid", "TEXT", true, 1, null, 1));
                hashMap4.put("value", new a_2("value", "TEXT", true, 0, null, 1));
                hashMap4.put("isLogOnly", new a_2("isLogOnly", "INTEGER", true, 0, null, 1));
                HashSet hashSet7 = new HashSet(0);
                HashSet hashSet8 = new HashSet(0);
                e_2 expectedAllowNumber = new e_2("AllowNumberInfo", hashMap4, hashSet7, hashSet8);
                e_2 foundAllowNumber = e_2.a(db, "AllowNumberInfo");
                if (!expectedAllowNumber.equals(foundAllowNumber)) {
                    return new p_2(false, "AllowNumberInfo(com.samsung.aasaservice.policy.database.AllowNumberInfo).\n Expected:\n" + expectedAllowNumber + "\n Found:\n" + foundAllowNumber);
                }
                HashMap hashMap5 = new HashMap(7);
                hashMap5.put("baseVersion", new a_2("baseVersion", "INTEGER", true, 0, null, 1));
                hashMap5.put("deltaVersion", new a_2("deltaVersion", "INTEGER", true, 0, null, 1));
                hashMap5.put("extra1", new a_2("extra1", "TEXT", false, 0, null, 1));
                hashMap5.put("extra2", new a_2("extra2", "TEXT", false, 0, null, 1));
                hashMap5.put("pid", new a_2("pid", "TEXT", true, 1, null, 1));
                hashMap5.put("value", new a_2("value", "TEXT", true, 0, null, 1));
                hashMap5.put("isLogOnly", new a_2("isLogOnly", "INTEGER", true, 0, null, 1));
                HashSet hashSet9 = new HashSet(0);
                HashSet hashSet10 = new HashSet(0);
                e_2 expectedAllowKeyword = new e_2("AllowKeywordInfo", hashMap5, hashSet9, hashSet10);
                e_2 foundAllowKeyword = e_2.a(db, "AllowKeywordInfo");
                return !expectedAllowKeyword.equals(foundAllowKeyword) ? new p_2(false, "AllowKeywordInfo(com.samsung.aasaservice.policy.database.AllowKeywordInfo).\n Expected:\n" + expectedAllowKeyword + "\n Found:\n" + foundAllowKeyword) : new p_2(true, null);
        }
    }
}
