// Stand-in for the analytics SDK's log type column converter.
package schema;

public final class LogTypeConverter {
    private LogTypeConverter() {
    }

    public static String convert(int type) {
        return type == 1 ? "dvc" : "uix";
    }
}
