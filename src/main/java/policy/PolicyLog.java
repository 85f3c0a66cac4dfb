/*
 * Log helpers that prefix every tag with a library label; DEBUG is true only on eng builds.
 */
package policy;

import android.os.Build;
import android.util.Log;

public abstract class PolicyLog {
    public static final boolean DEBUG = "eng".equals(Build.TYPE);
    private static final String LOG_TAG = "[SCPMLIB_1.0.0]";

    public static void logError(String tag, String msg) {
        Log.e(LOG_TAG + "[E]" + tag, msg + " ");
    }

    public static void logInfo(String tag, String msg) {
        // Null info messages are skipped, while logError appends a space and always logs.
        if (msg != null) {
            Log.i(LOG_TAG + tag, msg);
        }
    }
}
