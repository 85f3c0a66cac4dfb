// Stand-in for the database library's invalidation tracker (it only holds the watched tables).
package database;

import java.util.Map;

public final class InvalidationTracker {
    public final RoomDatabase database;
    public final Map shadowTablesMap;
    public final Map viewTables;
    public final String[] tableNames;
    // the open database, set once it is opened
    public volatile FrameworkDatabase openedDatabase;

    public InvalidationTracker(RoomDatabase database, Map shadowTablesMap, Map viewTables, String... tableNames) {
        this.database = database;
        this.shadowTablesMap = shadowTablesMap;
        this.viewTables = viewTables;
        this.tableNames = tableNames;
    }

    public void init(FrameworkDatabase db) {
        // Unlike the library, sets up no change tracking.
        this.openedDatabase = db;
    }
}
