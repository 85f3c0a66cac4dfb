/*
 * Names the date parts month, weekday and day as constants.
 */
package R;

public enum DateComponent {
    MONTH,
    WEEKDAY,
    DAY;
}
