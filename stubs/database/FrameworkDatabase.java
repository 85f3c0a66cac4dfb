// Stand-in for the database library's database wrapper over android.database.sqlite.
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.os.CancellationSignal;

import query.Query;
import query.QueryBinder;
import sqlite.BoundStatement;

public final class FrameworkDatabase {
    public final SQLiteDatabase sqLiteDatabase;

    public FrameworkDatabase(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    /** Executes one SQL statement that returns no rows. */
    public void execSQL(String sql) {
        sqLiteDatabase.execSQL(sql);
    }

    /** Executes one SQL statement with its bound arguments. */
    public void execSQL(String sql, Object[] bindArgs) {
        sqLiteDatabase.execSQL(sql, bindArgs);
    }

    /** A query without arguments, such as a PRAGMA. */
    public Cursor query(String sql) {
        return sqLiteDatabase.rawQuery(sql, null);
    }

    /** Runs the query with its arguments bound by the query itself; null binds SQL NULL. */
    public Cursor query(final Query query, CancellationSignal signal) {
        SQLiteDatabase.CursorFactory factory = (db, driver, editTable, sqLiteQuery) -> {
            query.accept(new ProgramBinder(sqLiteQuery));
            return new SQLiteCursor(driver, editTable, sqLiteQuery);
        };
        return sqLiteDatabase.rawQueryWithFactory(factory, query.getQuery(), new String[0], null, signal);
    }

    public BoundStatement compileStatement(String sql) {
        return new BoundStatement(sqLiteDatabase.compileStatement(sql));
    }

    public void beginTransaction() {
        sqLiteDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        sqLiteDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        sqLiteDatabase.endTransaction();
    }

    /** Binds query arguments into a compiled framework query. */
    static final class ProgramBinder implements QueryBinder {
        final SQLiteQuery program;

        ProgramBinder(SQLiteQuery program) {
            this.program = program;
        }

        @Override
        public void bindNull(int index) {
            program.bindNull(index);
        }

        @Override
        public void bindString(int index, String value) {
            program.bindString(index, value);
        }
    }
}
