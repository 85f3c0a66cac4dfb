// Stand-in for the database library's entry point that starts a database builder.
package helper;

import android.content.Context;

import database.DatabaseBuilder;

public final class DatabaseBuilderHelper {
    private DatabaseBuilderHelper() {
    }

    public static DatabaseBuilder databaseBuilder(Context context, Class cls, String path) {
        return new DatabaseBuilder(context, cls, path);
    }
}
