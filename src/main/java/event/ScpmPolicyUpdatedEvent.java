/*
 * Event with no data whose only behavior is returning its fixed name.
 */
package event;

public final class ScpmPolicyUpdatedEvent implements Event {
    @Override
    public final String getName() {
        return "ScpmPolicyUpdatedEvent";
    }
}
