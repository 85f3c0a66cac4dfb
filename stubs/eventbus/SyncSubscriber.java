// Stand-in for the event-bus library's synchronized subscriber.
package eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A subscriber whose handler is never run by two threads at once.
 */
public final class SyncSubscriber extends Subscriber {
    public SyncSubscriber(Dispatcher dispatcher, Object target, Method method) {
        super(dispatcher, target, method);
    }

    @Override
    public void invokeSubscriberMethod(Object event) throws InvocationTargetException {
        synchronized (this) {
            super.invokeSubscriberMethod(event);
        }
    }
}
