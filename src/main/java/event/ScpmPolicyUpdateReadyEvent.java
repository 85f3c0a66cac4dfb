/*
 * Event with no data whose only behavior is returning its fixed name.
 */
package event;

public final class ScpmPolicyUpdateReadyEvent implements Event {
    @Override
    public final String getName() {
        return "ScpmPolicyUpdateReadyEvent";
    }
}
