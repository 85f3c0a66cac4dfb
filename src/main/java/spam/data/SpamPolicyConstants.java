/*
 * Holds one shared Migration instance, created when the class loads.
 */
package spam.data;

public abstract class SpamPolicyConstants {
    public static final Migration DEFAULT = new Migration();
}
