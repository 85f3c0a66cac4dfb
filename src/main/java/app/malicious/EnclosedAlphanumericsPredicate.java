/*
 * Accepts a value when Character.UnicodeBlock places it in the Enclosed Alphanumerics or Enclosed
 * Alphanumeric Supplement block, so a stream filter can count such characters in a URL.
 */
package app.malicious;

import java.util.function.IntPredicate;

/**
 * Matches code points from the enclosed alphanumerics blocks.
 */
public final class EnclosedAlphanumericsPredicate implements IntPredicate {
    public final EnclosedAlphanumericsChecker checker;

    public EnclosedAlphanumericsPredicate(final EnclosedAlphanumericsChecker checker) {
        this.checker = checker;
    }

    @Override
    public final boolean test(final int codePoint) {
        // A value in no block gives null, which neither equals check matches, so it is rejected.
        final Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
        return Character.UnicodeBlock.ENCLOSED_ALPHANUMERICS.equals(block)
                || Character.UnicodeBlock.ENCLOSED_ALPHANUMERIC_SUPPLEMENT.equals(block);
    }
}
