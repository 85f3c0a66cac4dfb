// Stand-in for the text provider SDK's entity request parameters.
package schema;

/**
 * Names the provider expects for the hemisphere and request type of an entity request.
 */
public final class EntityParams {
    public static String hemisphereName(int hemisphere) {
        return hemisphere == 1 ? "NORTHERN" : "SOUTHERN";
    }

    public static String requestTypeName(int requestType) {
        switch (requestType) {
            case 1:
                return "DEFAULT";
            case 6:
                return "MESSAGE";
            default:
                return "TYPE_" + requestType;
        }
    }
}
