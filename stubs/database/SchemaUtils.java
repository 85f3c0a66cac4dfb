// Stand-in for the database library's schema utilities.
package database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class SchemaUtils {
    private SchemaUtils() {
    }

    /** Drops the full-text sync triggers a previous schema may have left behind. */
    public static void dropFtsSyncTriggers(FrameworkDatabase db) {
        List<String> triggers = new ArrayList<>();
        Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
            while (cursor.moveToNext()) {
                triggers.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String trigger : triggers) {
            if (trigger.startsWith("room_fts_content_sync_")) {
                db.execSQL("DROP TRIGGER IF EXISTS " + trigger);
            }
        }
    }
}
