// Stand-in for the analytics server's base addresses, pointed at this machine.
package requests;

/**
 * The server is the system property analytics.server (default http://127.0.0.1:8080); each
 * endpoint adds its own prefix.
 */
public enum Endpoint {
    REGISTRATION("/registration"),
    POLICY("/policy"),
    DLS("/dls");

    public final String baseUrl;

    Endpoint(String prefix) {
        this.baseUrl = System.getProperty("analytics.server", "http://127.0.0.1:8080") + prefix;
    }
}
