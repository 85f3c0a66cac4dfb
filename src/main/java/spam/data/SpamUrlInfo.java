package spam.data;

import spam.model.SpamInfo;

/**
 * Allow number entry (AllowNumberInfo table) with its version columns. baseVersion is fixed;
 * deltaVersion and the extras are filled in after construction.
 */
public final class SpamUrlInfo extends SpamInfo {
    public final int baseVersion;
    public int deltaVersion;
    public String extra1;
    public String extra2;

    public SpamUrlInfo(int baseVersion, String pid, String value, boolean logOnly) {
        super(pid, value, logOnly);
        this.baseVersion = baseVersion;
    }

    public SpamUrlInfo(SpamInfo spamInfo, int baseVersion) {
        super(spamInfo.pid, spamInfo.value, spamInfo.logOnly);
        this.baseVersion = baseVersion;
    }
}
