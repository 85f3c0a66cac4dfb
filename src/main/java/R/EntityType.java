/*
 * The twelve kinds of entity that a basic extraction request can name.
 */
package R;

public enum EntityType {
    DATE_TIME,
    DATE_TIME_NUMERAL,
    DATE_TIME_SEARCH,
    PHONE_NUMBER,
    EMAIL_ADDRESS,
    URL,
    MAP_ADDRESS,
    MAP_ADDRESS_POI,
    BANK_ACCOUNT,
    VERIFICATION_CODE,
    UPI_ID,
    UNIT;
}
