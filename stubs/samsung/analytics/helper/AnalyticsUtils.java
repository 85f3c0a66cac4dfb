// Stand-in for the analytics SDK's small utilities.
package samsung.analytics.helper;

import analytics.LogSender;
import analytics.MessageChecker;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import settings.Config;
import tracking.TrackerException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsUtils {

    /**
     * Misuse of the tracker throws, except on "user" builds where it is only logged.
     */
    public static void reportError(String message) {
        if ("user".equals(Build.TYPE)) {
            Log.e("SamsungAnalytics605072", message);
        } else {
            throw new TrackerException(message);
        }
    }

    /**
     * At depth 2 entries are joined with \u0004 and key and value with \u0005, as the custom
     * dimensions are read back; at depth 1 with \u0002 and \u0003. A null value is written empty.
     */
    public static String mapToString(Map<String, String> map, int depth) {
        String entrySeparator = depth == 2 ? "\u0004" : "\u0002";
        String valueSeparator = depth == 2 ? "\u0005" : "\u0003";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(entrySeparator);
            }
            sb.append(entry.getKey()).append(valueSeparator);
            if (entry.getValue() != null) {
                sb.append(entry.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * True once at least days whole days have passed since timestamp (epoch milliseconds).
     */
    public static boolean isExpired(int days, long timestamp) {
        return System.currentTimeMillis() - timestamp >= days * 86400000L;
    }

    /**
     * Mode 2 is Base64 without line breaks of the UTF-8 bytes; other modes leave the text as it is.
     */
    public static String encode(String text, int mode) {
        if (mode == 2) {
            return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        return text;
    }

    /**
     * Sends the stored "SAProperties" as one property log ("t" = "pp").
     */
    public static void updateProperties(Context context, Config config) {
        HashMap<String, String> properties = new HashMap<>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences("SAProperties", 0).getAll().entrySet()) {
            properties.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        HashMap<String, String> log = new HashMap<>();
        log.put("t", "pp");
        log.put("ts", String.valueOf(System.currentTimeMillis()));
        log.put("cd", mapToString(properties, 2));
        LogSender.create((Application) context.getApplicationContext(), MessageChecker.logLevel, config).send(log);
    }
}
