package update;

import android.os.SemSystemProperties;

import log.AasaLogger;
import search.SearchQuery;

/**
 * Compares the installed block-number list's VERSION with "security.ASKS.policy_version" and
 * saves the list's version when it is newer.
 */
public final class PolicyUpdateChecker {
    public String currentVersion;
    /**
     * Stays true once set, because process never clears it.
     */
    public boolean policyUpdated = false;

    public void prepare() {
        this.currentVersion = SemSystemProperties.get("security.ASKS.policy_version");
    }

    public void process() {
        int listVersion = new SearchQuery("/data/system/.aasa/AASApolicy/ASKS_BLOCK_NUM_LIST.xml", 0).fetchCount();
        int current = 0;
        try {
            // parseInt also throws NumberFormatException on null, as when prepare was not called
            // first, so that case counts as 0 too.
            current = Integer.parseInt(this.currentVersion);
        } catch (NumberFormatException e) {
            // An empty or unreadable property counts as no version yet.
        }
        AasaLogger.info("AASA_PolicyUpdateChecker", "policy version : " + current + ", list version : " + listVersion);
        // Only a strictly newer list counts. For example, list 12 over property 11 saves 12, while
        // 12 over 12 changes nothing.
        if (listVersion > current) {
            saveVersion(String.valueOf(listVersion));
            this.policyUpdated = true;
        }
    }

    public boolean isPolicyUpdated() {
        return this.policyUpdated;
    }

    public void saveVersion(String version) {
        SemSystemProperties.set("security.ASKS.policy_version", version);
    }
}
