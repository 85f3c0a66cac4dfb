/*
 * Each request kind fixes an endpoint, a destination and a priority, and together the endpoint and
 * destination make up the request URL.
 */
package requests;

public enum RequestType {
    DATA_DELETE(Endpoint.REGISTRATION, Destination.DATA_DELETE, 2),
    GET_POLICY(Endpoint.POLICY, Destination.DEVICE_CONTROLLER_DIR, 1),
    SEND_LOG(Endpoint.DLS, Destination.DLS_DIR, 2),
    SEND_BUFFERED_LOG(Endpoint.DLS, Destination.DLS_DIR_BAT, 2);

    public final int priority;
    public final Endpoint endpoint;
    public final Destination destination;

    RequestType(Endpoint endpoint, Destination destination, int priority) {
        this.endpoint = endpoint;
        this.destination = destination;
        this.priority = priority;
    }

    /**
     * Concatenates the endpoint's baseUrl and the destination's path with no separator added.
     */
    public final String getPath() {
        return this.endpoint.baseUrl + this.destination.path;
    }
}
