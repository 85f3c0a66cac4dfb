// Stand-in for the database library's index description used in schema validation.
package database;

import java.util.List;
import java.util.Objects;

public final class TableIndex {
    public final String name;
    public final boolean unique;
    public final List<String> columns;
    public final List<String> orders;

    public TableIndex(String name, boolean unique, List<String> columns, List<String> orders) {
        this.name = name;
        this.unique = unique;
        this.columns = columns;
        this.orders = orders;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TableIndex)) {
            return false;
        }
        TableIndex index = (TableIndex) other;
        if (unique != index.unique || !columns.equals(index.columns) || !orders.equals(index.orders)) {
            return false;
        }
        // Generated index names only need the same prefix.
        if (name.startsWith("index_")) {
            return index.name.startsWith("index_");
        }
        return name.equals(index.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name.startsWith("index_") ? "index_" : name, unique, columns, orders);
    }

    @Override
    public String toString() {
        return "Index{name='" + name + "', unique=" + unique + ", columns=" + columns + ", orders=" + orders + "'}";
    }
}
