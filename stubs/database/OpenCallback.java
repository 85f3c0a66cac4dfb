// Stand-in for the database library's open callback: creates, opens, checks the identity hash, validates and migrates.
package database;

import android.database.Cursor;

import app.schema.DatabaseSchemaDelegate;
import spam.data.Migration;

import java.util.ArrayList;
import java.util.List;

public final class OpenCallback {
    public final DatabaseConfiguration configuration;
    public final DatabaseSchemaDelegate delegate;
    public final String identityHash;
    public final String legacyHash;
    public final int version;

    public OpenCallback(DatabaseConfiguration configuration, DatabaseSchemaDelegate delegate, String identityHash, String legacyHash) {
        this.configuration = configuration;
        this.delegate = delegate;
        this.identityHash = identityHash;
        this.legacyHash = legacyHash;
        this.version = delegate.version;
    }

    public void onCreate(FrameworkDatabase db) {
        delegate.createAllTables(db);
        updateIdentity(db);
        delegate.invokeCallbacks();
    }

    /**
     * Runs the registered migrations from oldVersion to newVersion and validates the result; with
     * no migration path the database cannot be opened.
     */
    public void onUpgrade(FrameworkDatabase db, int oldVersion, int newVersion) {
        List<Migration> path = findMigrationPath(oldVersion, newVersion);
        // With no path this always throws, where Room first checks whether destructive migration
        // was allowed and, if so, drops and recreates the tables instead.
        if (path == null) {
            throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion + " was required but not found.");
        }
        delegate.onPreMigrate(db);
        for (Migration migration : path) {
            migration.migrate(db);
        }
        ValidationResult result = delegate.onValidateSchema(db);
        if (!result.valid) {
            throw new IllegalStateException("Migration didn't properly handle: " + result.message);
        }
        // Room calls the delegate's post-migrate hook before this stamp; the stub skips it.
        updateIdentity(db);
    }

    public void onOpen(FrameworkDatabase db) {
        checkIdentity(db);
        delegate.onOpen(db);
    }

    /**
     * A stored identity hash must be this schema's (or its legacy hash). A database without one is
     * validated against the schema and then stamped.
     */
    public void checkIdentity(FrameworkDatabase db) {
        if (hasMasterTable(db)) {
            String found = null;
            Cursor cursor = db.query("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1");
            try {
                if (cursor.moveToFirst()) {
                    found = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
            if (!identityHash.equals(found) && !legacyHash.equals(found)) {
                throw new IllegalStateException("Cannot verify the data integrity: the schema changed without a version change. Expected identity hash: " + identityHash + ", found: " + found);
            }
        } else {
            ValidationResult result = delegate.onValidateSchema(db);
            if (!result.valid) {
                throw new IllegalStateException("Pre-packaged database has an invalid schema: " + result.message);
            }
            updateIdentity(db);
        }
    }

    public void updateIdentity(FrameworkDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{identityHash});
    }

    public static boolean hasMasterTable(FrameworkDatabase db) {
        Cursor cursor = db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = 'room_master_table'");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The chain of migrations from start to end, each taking the longest step, or null. */
    public List<Migration> findMigrationPath(int start, int end) {
        List<Migration> path = new ArrayList<>();
        int current = start;
        // Only upgrades are searched: when start is above end the loop never runs and null comes
        // back, where Room also follows registered downgrade migrations, such as 3 to 2.
        while (current < end) {
            Migration best = null;
            for (Migration migration : configuration.migrations) {
                if (migration.startVersion == current && migration.endVersion <= end
                        && (best == null || migration.endVersion > best.endVersion)) {
                    best = migration;
                }
            }
            if (best == null) {
                return null;
            }
            path.add(best);
            current = best.endVersion;
        }
        return current == end ? path : null;
    }
}
