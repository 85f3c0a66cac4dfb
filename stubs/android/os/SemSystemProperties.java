// Stand-in for the platform's extended system-properties class.
package android.os;

/**
 * Reads and writes system properties through android.os.SystemProperties.
 */
public final class SemSystemProperties {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }
}
