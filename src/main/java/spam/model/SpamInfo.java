package spam.model;

/**
 * One policy list entry: the policy id, the listed value (a number hash, URL or keyword) and
 * whether a match is only logged rather than blocked.
 */
public class SpamInfo {
    public final String pid;
    public final String value;
    public final boolean logOnly;

    /**
     * All fields are final; a changed entry needs a new object.
     */
    public SpamInfo(String pid, String value, boolean logOnly) {
        this.pid = pid;
        this.value = value;
        this.logOnly = logOnly;
    }
}
