/*
 * Wraps one spam check as a Callable so it can run on an executor. call passes the stored message
 * to the adapter's spam filter and returns its isSpamMessage result. The result is boxed as the
 * Callable's Object value.
 */
package spam;

import ai.AiSpamFilterAdapter;

import com.samsung.android.intsol.spamfilter.SpamFilter;

import java.util.concurrent.Callable;

public final class SpamCheckCallable implements Callable {
    public final AiSpamFilterAdapter filterHolder;
    public final String message;

    public SpamCheckCallable(AiSpamFilterAdapter filterHolder, String message) {
        this.filterHolder = filterHolder;
        this.message = message;
    }

    @Override
    public final Object call() {
        // spamFilter must hold a SpamFilter, otherwise the cast throws ClassCastException.
        return ((SpamFilter) this.filterHolder.spamFilter).isSpamMessage(this.message);
    }
}
