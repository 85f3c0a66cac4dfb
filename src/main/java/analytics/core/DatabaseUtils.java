package analytics.core;

import aasa.policy.MaliciousDataStore;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.function.Function;

import log.AasaLogger;

/**
 * Shared helpers: the one policy store, cursor column lookup, the analytics preferences and plain
 * file reading and deleting.
 */
public final class DatabaseUtils {
    /**
     * Set lazily under the class lock in getHelper and read nowhere else here.
     */
    private static MaliciousDataStore store;

    private DatabaseUtils() {
    }

    /** Returns the one policy store, created on the first call. */
    public static synchronized MaliciousDataStore getHelper() {
        // The method is synchronized, so concurrent first calls still create only one store.
        if (store == null) {
            store = new MaliciousDataStore();
        }
        return store;
    }

    /** Index of the named column; throws with the column name and the cursor's columns when absent. */
    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        // getColumnIndex gives -1 for a missing column, so any index of zero or more is valid.
        int index = cursor.getColumnIndex(name);
        if (index >= 0) {
            return index;
        }
        throw new IllegalArgumentException("column '" + name + "' does not exist. Available columns: "
                + String.join(", ", cursor.getColumnNames()));
    }

    /**
     * MODE_PRIVATE keeps the file to this app. Renaming it starts again from empty preferences.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Applies the function to each line of the file, without its line end. A missing file is
     * logged and skipped; a read error is printed, so the function may have seen only part of it.
     */
    public static void readLines(String path, Function function) {
        File file = new File(path);
        if (!file.exists()) {
            AasaLogger.error("AASA_FILE", "file not exist: " + path);
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            // An empty line is passed as an empty string; only the end of the file stops the loop.
            while ((line = reader.readLine()) != null) {
                function.apply(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the file if it exists; a failure is only logged. */
    public static void deleteFile(String path) {
        File file = new File(path);
        // delete is only tried on an existing file, so a missing file is never logged as a
        // failure.
        if (file.exists() && !file.delete()) {
            AasaLogger.error("AASA_FILE", "failed to delete " + path);
        }
    }
}
