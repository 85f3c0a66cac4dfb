// Stand-in for the database library's entry point that starts a database builder.
package helper;

import android.content.Context;

import e.n_2;

public final class DatabaseBuilderHelper {
    private DatabaseBuilderHelper() {
    }

    public static n_2 databaseBuilder(Context context, Class cls, String path) {
        return new n_2(context, cls, path);
    }
}
