// Stand-in for the database library's framework open helper (an SQLiteOpenHelper underneath).
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class FrameworkOpenHelper implements DatabaseOpenHelper {
    public final OpenHelper helper;

    public FrameworkOpenHelper(Context context, String name, OpenCallback callback) {
        this.helper = new OpenHelper(context, name, callback);
    }

    @Override
    public FrameworkDatabase getWritableDatabase() {
        return helper.wrap(helper.getWritableDatabase());
    }

    @Override
    public void close() {
        helper.close();
    }

    /** Hands the framework's open events to the open callback, with the database wrapped. */
    public static final class OpenHelper extends SQLiteOpenHelper {
        public final OpenCallback callback;
        public volatile FrameworkDatabase wrapped;

        public OpenHelper(Context context, String name, OpenCallback callback) {
            super(context, name, null, callback.version);
            this.callback = callback;
        }

        public synchronized FrameworkDatabase wrap(SQLiteDatabase db) {
            if (wrapped == null || wrapped.sqLiteDatabase != db) {
                wrapped = new FrameworkDatabase(db);
            }
            return wrapped;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            callback.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            callback.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            callback.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            callback.onOpen(wrap(db));
        }
    }
}
