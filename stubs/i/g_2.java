// Stand-in for the database library's framework open helper (an SQLiteOpenHelper underneath).
package i;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class g_2 implements h.a_2 {
    public final OpenHelper helper;

    public g_2(Context context, String name, W.b_2 callback) {
        this.helper = new OpenHelper(context, name, callback);
    }

    @Override
    public b_2 getWritableDatabase() {
        return helper.wrap(helper.getWritableDatabase());
    }

    @Override
    public void close() {
        helper.close();
    }

    /** Hands the framework's open events to the open callback, with the database wrapped. */
    public static final class OpenHelper extends SQLiteOpenHelper {
        public final W.b_2 callback;
        public volatile b_2 wrapped;

        public OpenHelper(Context context, String name, W.b_2 callback) {
            super(context, name, null, callback.version);
            this.callback = callback;
        }

        public synchronized b_2 wrap(SQLiteDatabase db) {
            if (wrapped == null || wrapped.sqLiteDatabase != db) {
                wrapped = new b_2(db);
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
