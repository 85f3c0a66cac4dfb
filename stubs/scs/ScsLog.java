// Stand-in for the text provider SDK's log tag helper.
package scs;

public final class ScsLog {
    public static String tag(String name) {
        return "SCS-" + name;
    }
}
