package ai;

/**
 * Holds the AI spam filter; spamFilter is cleared once the filter is released.
 */
public final class AiSpamFilterAdapter {
    /**
     * Not final so that release can set it to null; check it before use.
     */
    public Object spamFilter;

    public AiSpamFilterAdapter(Object spamFilter) {
        this.spamFilter = spamFilter;
    }
}
