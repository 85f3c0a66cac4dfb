/*
 * Marker event with no data that only reports its fixed name.
 */
package event;

public final class BootCompletedEvent implements Event {
    @Override
    public final String getName() {
        return "BootCompletedEvent";
    }
}
