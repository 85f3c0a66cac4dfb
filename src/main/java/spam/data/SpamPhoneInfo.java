package spam.data;

import spam.model.SpamInfo;

/**
 * Allow keyword entry (AllowKeywordInfo table) with its version columns. baseVersion is fixed
 * at construction; deltaVersion and the extras are set afterwards.
 */
public final class SpamPhoneInfo extends SpamInfo {
    public final int baseVersion;
    public int deltaVersion;
    public String extra1;
    public String extra2;

    public SpamPhoneInfo(int baseVersion, String pid, String value, boolean logOnly) {
        super(pid, value, logOnly);
        this.baseVersion = baseVersion;
    }

    public SpamPhoneInfo(SpamInfo spamInfo, int baseVersion) {
        super(spamInfo.pid, spamInfo.value, spamInfo.logOnly);
        this.baseVersion = baseVersion;
    }
}
