// Stand-in for the event-bus library's subscriber (one handler method on one target).
package eventbus;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One handler method bound to its target. Two subscribers are equal when they share the target
 * instance and the method, so a target registered twice is not called twice.
 */
public class Subscriber {
    public final Dispatcher dispatcher;
    public final Object target;
    public final Method method;

    public Subscriber(Dispatcher dispatcher, Object target, Method method) {
        this.dispatcher = dispatcher;
        this.target = target;
        this.method = method;
        method.setAccessible(true);
    }

    /**
     * A handler that throws is logged; delivery to the other subscribers goes on.
     */
    public final void dispatchEvent(Object event) {
        try {
            // This always runs on the calling thread, while Guava goes through the bus's executor
            // and hands the cause to its exception handler.
            invokeSubscriberMethod(event);
        } catch (InvocationTargetException e) {
            Log.e("EventBus", "Exception thrown by subscriber method " + method.getName() + "("
                    + method.getParameterTypes()[0].getName() + ") on " + target, e.getCause());
        }
    }

    public void invokeSubscriberMethod(Object event) throws InvocationTargetException {
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new Error("Method became inaccessible: " + event, e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Subscriber) {
            Subscriber that = (Subscriber) obj;
            return target == that.target && method.equals(that.method);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (31 + method.hashCode()) * 31 + System.identityHashCode(target);
    }
}
