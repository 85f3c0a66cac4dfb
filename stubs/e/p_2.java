// Stand-in for the database library's schema validation result.
package e;

public final class p_2 {
    public final boolean valid;
    // expected and found descriptions when invalid, null otherwise
    public final String message;

    public p_2(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }
}
