/*
 * Picks its behaviour by mode. Mode 0 returns a request's number, mode 1 returns its content, and
 * any other mode wraps a Set in an unmodifiable view.
 */
package app.revoke;

import welrolin.BlockedMessageRequest;

import java.util.Collections;
import java.util.Set;
import java.util.function.Function;

public final class RevokeFieldExtractor implements Function {
    public final int mode;

    public RevokeFieldExtractor(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0:
                return ((BlockedMessageRequest) obj).number;
            case 1:
                return ((BlockedMessageRequest) obj).content;
            default:
                // The view is not a copy, so later changes to the underlying set show through it.
                return Collections.unmodifiableSet((Set) obj);
        }
    }
}
