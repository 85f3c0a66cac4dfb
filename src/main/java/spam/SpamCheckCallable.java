package spam;

import reflect.types.TypeResolver;

import com.samsung.android.intsol.spamfilter.SpamFilter;

import java.util.concurrent.Callable;

public final class SpamCheckCallable implements Callable {
    public final TypeResolver filterHolder;
    public final String message;

    public SpamCheckCallable(TypeResolver typeResolver, String message) {
        this.filterHolder = typeResolver;
        this.message = message;
    }

    @Override
    public final Object call() {
        // source must hold a SpamFilter, otherwise the cast throws ClassCastException.
        return ((SpamFilter) this.filterHolder.source).isSpamMessage(this.message);
    }
}
