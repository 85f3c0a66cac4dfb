/*
 * Converts an int holding a UTF-16 code unit into a one-character string.
 */
package app.malicious;

import java.util.function.IntFunction;

public final class CharToString implements IntFunction {
    @Override
    public final Object apply(int codeUnit) {
        return String.valueOf((char) codeUnit);
    }
}
