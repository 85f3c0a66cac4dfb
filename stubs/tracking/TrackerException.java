// Stand-in for the analytics SDK's unchecked error for misuse of the tracker.
package tracking;

public class TrackerException extends RuntimeException {
    public TrackerException(String message) {
        super(message);
    }
}
