package common;

import android.telephony.PhoneNumberUtils;

import log.AasaLogger;

import java.util.concurrent.Callable;

/**
 * Number helpers and a guarded call for the message checkers.
 */
public final class Utils {
    private static final String TAG = "Utils";

    /**
     * Keeps the digits and a leading plus, turning letters into their keypad digits.
     */
    public static String normalizeNumber(String number) {
        return PhoneNumberUtils.normalizeNumber(number);
    }

    /**
     * A number with an international prefix (+ or 00) that is not the Korean one (+82 or 0082).
     */
    public static boolean isInternationalNumber(String number) {
        // A number without a prefix gives false. For example, "+1…" and "001…" are international,
        // while "+82…" and "0082…" are not. A null number throws.
        if (number.startsWith("+")) {
            return !number.startsWith("+82");
        }
        if (number.startsWith("00")) {
            return !number.startsWith("0082");
        }
        return false;
    }

    /**
     * Runs the callable and gives its result, or the fallback when it throws.
     */
    public static Object runSafely(Callable callable, String name, Object fallback) {
        // Any Exception, checked or unchecked, gives the fallback; an Error still propagates.
        try {
            return callable.call();
        } catch (Exception e) {
            AasaLogger.error(TAG, name + " failed: " + e);
            return fallback;
        }
    }
}
