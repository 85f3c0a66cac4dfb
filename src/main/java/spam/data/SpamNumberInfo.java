/*
 * A SpamInfo with the version columns of a spamnumberinfo row: baseVersion is fixed at
 * construction, and findSpamNumber sets deltaVersion and both extras afterwards.
 */
package spam.data;

import spam.model.SpamInfo;

public final class SpamNumberInfo extends SpamInfo {
    public final int baseVersion;
    public int deltaVersion;
    public String extra1;
    public String extra2;

    public SpamNumberInfo(int baseVersion, String pid, String value, boolean logOnly) {
        super(pid, value, logOnly);
        this.baseVersion = baseVersion;
    }

    /**
     * Copies pid, value and logOnly from an existing SpamInfo and adds the base version.
     */
    public SpamNumberInfo(SpamInfo spamInfo, int baseVersion) {
        super(spamInfo.pid, spamInfo.value, spamInfo.logOnly);
        this.baseVersion = baseVersion;
    }
}
