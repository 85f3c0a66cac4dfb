/*
 * Names the time parts date, time and AM/PM as constants.
 */
package R;

public enum TimeComponent {
    DATE,
    TIME,
    AMPM;
}
