// Stand-in for the database library's invalidation tracker (it only holds the watched tables).
package e;

import java.util.Map;

public final class k {
    public final o_2 database;
    public final Map shadowTablesMap;
    public final Map viewTables;
    public final String[] tableNames;
    // the open database, set once it is opened
    public volatile i.b_2 openedDatabase;

    public k(o_2 database, Map shadowTablesMap, Map viewTables, String... tableNames) {
        this.database = database;
        this.shadowTablesMap = shadowTablesMap;
        this.viewTables = viewTables;
        this.tableNames = tableNames;
    }

    public void init(i.b_2 db) {
        this.openedDatabase = db;
    }
}
