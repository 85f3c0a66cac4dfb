/*
 * Lazily created process-wide EventBus. getInstance synchronizes on the class, so concurrent first
 * calls create only one instance.
 */
package singleton;

import eventbus.EventBus;

public final class SharedInstance extends EventBus {
    public static volatile SharedInstance instance;

    public static synchronized SharedInstance getInstance() {
        if (instance == null) {
            instance = new SharedInstance();
        }
        return instance;
    }
}
