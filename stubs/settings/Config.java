// Stand-in for the analytics SDK's tracker configuration.
package settings;

/**
 * tid is the tracking id, userVersion the version sent with every request and consent the user
 * agreement asked before logging when the diagnostic agent does not handle it.
 */
public class Config {
    public String tid;
    public String userVersion;
    public Consent consent;

    public interface Consent {
        boolean isAgreed();
    }

    /**
     * The tracking id comes from the system property analytics.tid.
     */
    public void prepare() {
        this.tid = System.getProperty("analytics.tid", "0000000000");
    }

    public void setVersion(String version) {
        this.userVersion = version;
    }

    /**
     * Without a consent set, the system property analytics.consent (default true) answers.
     */
    public void complete() {
        if (this.consent == null) {
            this.consent = () -> Boolean.parseBoolean(System.getProperty("analytics.consent", "true"));
        }
    }
}
