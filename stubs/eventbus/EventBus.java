// Stand-in for the event-bus library's bus.
package eventbus;

import java.util.Set;

/**
 * Publishes an event to the subscribers registered for the event's class.
 */
public class EventBus {
    public final Registry registry = new Registry(new Dispatcher());

    /**
     * Delivery happens before this returns; an event with no subscriber is dropped.
     */
    public void publish(Object event) {
        // Only the exact class is looked up, while Guava also reaches subscribers of supertypes
        // and posts a DeadEvent when none remain.
        Set<Subscriber> subscribers = registry.subscribers.get(event.getClass());
        if (subscribers != null && !subscribers.isEmpty()) {
            registry.dispatcher.dispatch(event, subscribers.iterator());
        }
    }
}
