package util;

import internal.Checks;

public abstract class StringFunctions extends StringsBase {
    public static boolean contains(String text, String other) {
        // Throws NullPointerException when text is null.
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
        // Fails fast on null text before calling startsWith.
        Checks.checkParameterNotNull(text, "<this>");
        return text.startsWith(prefix);
    }
}
