// Stand-in for the event-bus library's dispatcher.
package eventbus;

import java.util.Iterator;

/**
 * Delivers an event to its subscribers one after another, in order, on the publishing thread.
 */
public class Dispatcher {
    public void dispatch(Object event, Iterator<Subscriber> subscribers) {
        while (subscribers.hasNext()) {
            // Nested publishes run at once, unlike Guava's default dispatcher, which queues them
            // until the current event is delivered.
            subscribers.next().dispatchEvent(event);
        }
    }
}
