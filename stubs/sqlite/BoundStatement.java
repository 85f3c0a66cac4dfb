// Stand-in for the database library's compiled statement over android.database.sqlite.
package sqlite;

import android.database.sqlite.SQLiteStatement;

public final class BoundStatement {
    public final SQLiteStatement statement;

    public BoundStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bind(long value, int index) {
        statement.bindLong(index, value);
    }

    /** A null value is bound as SQL NULL. */
    public void bind(String value, int index) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /** Returns the number of rows the statement deleted. */
    public int executeDelete() {
        return statement.executeUpdateDelete();
    }

    /** Returns the row id of the inserted row, or -1 when nothing was inserted. */
    public long executeInsert() {
        return statement.executeInsert();
    }
}
