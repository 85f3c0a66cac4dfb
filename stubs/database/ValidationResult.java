// Stand-in for the database library's schema validation result.
package database;

public final class ValidationResult {
    public final boolean valid;
    // expected and found descriptions when invalid, null otherwise
    public final String message;

    public ValidationResult(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }
}
