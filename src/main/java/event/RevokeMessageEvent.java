/*
 * Event with no data whose only behavior is returning its fixed name.
 */
package event;

public final class RevokeMessageEvent implements Event {
    @Override
    public final String getName() {
        return "RevokeMessageEvent";
    }
}
