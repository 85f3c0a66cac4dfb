/*
 * A SpamInfo with the version columns of a SpamUrlInfo row; findSpamUrl builds one per row and
 * sets deltaVersion and the extras after the constructor.
 */
package spam.data;

import spam.model.SpamInfo;

public final class SpamUrlEntry extends SpamInfo {
    public final int baseVersion;
    public int deltaVersion;
    public String extra1;
    public String extra2;

    public SpamUrlEntry(int baseVersion, String pid, String value, boolean logOnly) {
        super(pid, value, logOnly);
        this.baseVersion = baseVersion;
    }

    /**
     * Copies pid, value and logOnly from an existing SpamInfo and adds the base version.
     */
    public SpamUrlEntry(SpamInfo spamInfo, int baseVersion) {
        super(spamInfo.pid, spamInfo.value, spamInfo.logOnly);
        this.baseVersion = baseVersion;
    }
}
