/*
 * Static helpers that write to the system log at debug, info, warn and error levels, each passing
 * its message through formatDebug. On eng and userdebug builds every message is prefixed with the
 * simple class name, method name and line number of a caller frame. Other builds log the text
 * unchanged. Methods without a tag parameter use AASAService.
 */
package log;

import android.os.Build;
import android.util.Slog;

import java.util.Locale;

public abstract class AasaLogger {
    private static final String LOG_TAG = "AASAService";

    public static String formatDebug(String msg) {
        String buildType = Build.TYPE;
        if (!"eng".equals(buildType) && !"userdebug".equals(buildType)) {
            return msg;
        }

        // Takes the frame five levels above getStackTrace; which caller that is depends on call
        // depth, so adding or removing a wrapper layer shifts the reported location.
        StackTraceElement trace = Thread.currentThread().getStackTrace()[5];

        // lastIndexOf(".") + 1 strips the package, e.g. a.b.Foo gives Foo; a name with no dot
        // gives index 0 and stays whole.
        return String.format(Locale.getDefault(), "[%s] %s(%d) > %s",
                trace.getClassName().substring(trace.getClassName().lastIndexOf(".") + 1),
                trace.getMethodName(), trace.getLineNumber(), msg);
    }

    public static void debug(String tag, String msg) {
        Slog.d(tag, formatDebug(msg));
    }

    public static void errorInvalidContents() {
        Slog.e(LOG_TAG, formatDebug("invalid value of contents"));
    }

    public static void error(String tag, String msg) {
        Slog.e(tag, formatDebug(msg));
    }

    public static void info(String msg) {
        Slog.i(LOG_TAG, formatDebug(msg));
    }

    public static void info(String tag, String msg) {
        Slog.i(tag, formatDebug(msg));
    }

    public static void warn(String tag, String msg) {
        Slog.w(tag, formatDebug(msg));
    }
}
