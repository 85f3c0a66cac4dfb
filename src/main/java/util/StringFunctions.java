/*
 * Static string helpers for substring containment, null-tolerant case-insensitive equality and
 * prefix testing.
 */
package util;

import kotlin.jvm.internal.Intrinsics;

public abstract class StringFunctions {
    public static boolean contains(String text, String other) {
        // Searches from index 0; an empty other is found at index 0, so the result is true, and a
        // null text throws.
        return text.indexOf(other, 0) >= 0;
    }

    // Null-safe, case-insensitive comparison
    public static boolean equalsIgnoreCase(String text, String other) {
        if (text == null) {
            if (other == null) {
                return true;
            }
            return false;
        } else if (!text.equalsIgnoreCase(other)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean startsWithPrefix(String text, String prefix) {
        // Kotlin's intrinsic throws NullPointerException for a null text before startsWith runs.
        Intrinsics.checkNotNullParameter(text, "<this>");
        return text.startsWith(prefix);
    }
}
