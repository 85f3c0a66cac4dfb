// Stand-in for the analytics SDK's log type labels and agreement broadcast actions.
package app.schema;

import schema.LogTypeConverter;

public final class EventTypes {
    private EventTypes() {
    }

    // The label sent with a log is its logs_v2 type name.
    public static String labelFor(int type) {
        return LogTypeConverter.convert(type);
    }

    /**
     * The broadcast that tells the diagnostic agent of an agreement: 1 a first registration,
     * 2 a changed one, anything else an update.
     */
    public static String actionFor(int status) {
        switch (status) {
            case 1:
                return "analytics.intent.action.AGREEMENT_REGISTER";
            case 2:
                return "analytics.intent.action.AGREEMENT_CHANGE";
            default:
                return "analytics.intent.action.AGREEMENT_UPDATE";
        }
    }
}
