// Stand-in for the analytics SDK's request signing salt.
package security;

public final class Keys {
    // Read from the system property analytics.salt, empty by default.
    public static final String salt = System.getProperty("analytics.salt", "");

    private Keys() {
    }
}
