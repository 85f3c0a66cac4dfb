// Stand-in for the database library's table description, read from the database's PRAGMAs for schema validation.
package database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public final class TableInfo {
    public final String name;
    public final Map<String, TableColumn> columns;
    public final Set<ForeignKey> foreignKeys;
    // null when the indices were not read
    public final Set<TableIndex> indices;

    /**
     * The four collections are kept as passed in, so later changes by the caller show through
     * here; the library's TableInfo wraps them in unmodifiable views instead.
     */
    public TableInfo(String name, Map columns, Set foreignKeys, Set indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    /** Reads the table's columns, foreign keys and created indices from the open database. */
    public static TableInfo read(FrameworkDatabase db, String tableName) {
        return new TableInfo(tableName, readColumns(db, tableName), readForeignKeys(db, tableName), readIndices(db, tableName));
    }

    static Map<String, TableColumn> readColumns(FrameworkDatabase db, String tableName) {
        Map<String, TableColumn> columns = new HashMap<>();
        Cursor cursor = db.query("PRAGMA table_info(`" + tableName + "`)");
        try {
            int nameIndex = cursor.getColumnIndex("name");
            int typeIndex = cursor.getColumnIndex("type");
            int notNullIndex = cursor.getColumnIndex("notnull");
            int pkIndex = cursor.getColumnIndex("pk");
            int defaultIndex = cursor.getColumnIndex("dflt_value");
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameIndex);
                columns.put(name, new TableColumn(name, cursor.getString(typeIndex), cursor.getInt(notNullIndex) != 0,
                        cursor.getInt(pkIndex), cursor.isNull(defaultIndex) ? null : cursor.getString(defaultIndex), 2));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    static Set<ForeignKey> readForeignKeys(FrameworkDatabase db, String tableName) {
        // rows of one key share its id and are ordered by seq
        Map<Integer, ForeignKey> keys = new TreeMap<>();
        Cursor cursor = db.query("PRAGMA foreign_key_list(`" + tableName + "`)");
        try {
            int idIndex = cursor.getColumnIndex("id");
            int seqIndex = cursor.getColumnIndex("seq");
            int tableIndex = cursor.getColumnIndex("table");
            int fromIndex = cursor.getColumnIndex("from");
            int toIndex = cursor.getColumnIndex("to");
            int onDeleteIndex = cursor.getColumnIndex("on_delete");
            int onUpdateIndex = cursor.getColumnIndex("on_update");
            Map<Integer, TreeMap<Integer, String[]>> pairs = new HashMap<>();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idIndex);
                if (!keys.containsKey(id)) {
                    keys.put(id, new ForeignKey(cursor.getString(tableIndex), cursor.getString(onDeleteIndex),
                            cursor.getString(onUpdateIndex), new ArrayList<>(), new ArrayList<>()));
                    pairs.put(id, new TreeMap<>());
                }
                pairs.get(id).put(cursor.getInt(seqIndex), new String[]{cursor.getString(fromIndex), cursor.getString(toIndex)});
            }
            for (Map.Entry<Integer, ForeignKey> entry : keys.entrySet()) {
                for (String[] pair : pairs.get(entry.getKey()).values()) {
                    entry.getValue().columnNames.add(pair[0]);
                    entry.getValue().referenceColumnNames.add(pair[1]);
                }
            }
        } finally {
            cursor.close();
        }
        return new HashSet<>(keys.values());
    }

    /**
     * This stub always returns a set, so read never leaves indices null; the library's version
     * returns null when index_list or index_xinfo lacks a column it reads, and equals then skips
     * the index comparison.
     */
    static Set<TableIndex> readIndices(FrameworkDatabase db, String tableName) {
        Set<TableIndex> indices = new HashSet<>();
        Cursor cursor = db.query("PRAGMA index_list(`" + tableName + "`)");
        try {
            int nameIndex = cursor.getColumnIndex("name");
            int originIndex = cursor.getColumnIndex("origin");
            int uniqueIndex = cursor.getColumnIndex("unique");
            while (cursor.moveToNext()) {
                // only indices made by CREATE INDEX; key and unique constraints are the table's own
                if (!"c".equals(cursor.getString(originIndex))) {
                    continue;
                }
                indices.add(readIndex(db, cursor.getString(nameIndex), cursor.getInt(uniqueIndex) == 1));
            }
        } finally {
            cursor.close();
        }
        return indices;
    }

    /** index_xinfo is index_info plus the sort order of each key column. */
    static TableIndex readIndex(FrameworkDatabase db, String indexName, boolean unique) {
        TreeMap<Integer, String> columns = new TreeMap<>();
        TreeMap<Integer, String> orders = new TreeMap<>();
        Cursor cursor = db.query("PRAGMA index_xinfo(`" + indexName + "`)");
        try {
            int seqnoIndex = cursor.getColumnIndex("seqno");
            int cidIndex = cursor.getColumnIndex("cid");
            int nameIndex = cursor.getColumnIndex("name");
            int descIndex = cursor.getColumnIndex("desc");
            while (cursor.moveToNext()) {
                // cid -1 is the rowid that every index carries
                if (cursor.getInt(cidIndex) < 0) {
                    continue;
                }
                int seqno = cursor.getInt(seqnoIndex);
                columns.put(seqno, cursor.getString(nameIndex));
                orders.put(seqno, cursor.getInt(descIndex) > 0 ? "DESC" : "ASC");
            }
        } finally {
            cursor.close();
        }
        return new TableIndex(indexName, unique, new ArrayList<>(columns.values()), new ArrayList<>(orders.values()));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TableInfo)) {
            return false;
        }
        TableInfo table = (TableInfo) other;
        if (!name.equals(table.name) || !columns.equals(table.columns) || !foreignKeys.equals(table.foreignKeys)) {
            return false;
        }
        if (indices == null || table.indices == null) {
            return true;
        }
        return indices.equals(table.indices);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, columns, foreignKeys);
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + name + "', columns=" + columns + ", foreignKeys=" + foreignKeys + ", indices=" + indices + "}";
    }

    /** One foreign key of the table. */
    public static final class ForeignKey {
        public final String referenceTable;
        public final String onDelete;
        public final String onUpdate;
        public final List<String> columnNames;
        public final List<String> referenceColumnNames;

        public ForeignKey(String referenceTable, String onDelete, String onUpdate, List<String> columnNames, List<String> referenceColumnNames) {
            this.referenceTable = referenceTable;
            this.onDelete = onDelete;
            this.onUpdate = onUpdate;
            this.columnNames = columnNames;
            this.referenceColumnNames = referenceColumnNames;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ForeignKey)) {
                return false;
            }
            ForeignKey key = (ForeignKey) other;
            return referenceTable.equals(key.referenceTable) && onDelete.equals(key.onDelete) && onUpdate.equals(key.onUpdate)
                    && columnNames.equals(key.columnNames) && referenceColumnNames.equals(key.referenceColumnNames);
        }

        @Override
        public int hashCode() {
            return Objects.hash(referenceTable, onDelete, onUpdate, columnNames, referenceColumnNames);
        }

        @Override
        public String toString() {
            return "ForeignKey{referenceTable='" + referenceTable + "', onDelete='" + onDelete + "', onUpdate='" + onUpdate
                    + "', columnNames=" + columnNames + ", referenceColumnNames=" + referenceColumnNames + "}";
        }
    }
}
