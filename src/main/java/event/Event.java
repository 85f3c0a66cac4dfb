/*
 * Contract for events, which identify themselves only through a name string.
 */
package event;

public interface Event {
    String getName();
}
