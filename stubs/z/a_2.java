// Stand-in for the database library's schema utilities.
package z;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    private a_2() {
    }

    /** Drops the full-text sync triggers a previous schema may have left behind. */
    public static void i(i.b_2 db) {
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
                db.k("DROP TRIGGER IF EXISTS " + trigger);
            }
        }
    }
}
