package result;

/**
 * One answer of the policy provider: resultCode 0 (nothing new), 1 (new policy) or 2 (error), the
 * provider's own code and message, and data (the token, for register).
 */
public class PolicyResult {
    public final int resultCode;
    public final int code;
    public final String message;
    /**
     * May be null: fromBundle passes rdata through as given, and error results carry none.
     */
    public final String data;

    public PolicyResult(int resultCode, int code, String message, String data) {
        this.resultCode = resultCode;
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
