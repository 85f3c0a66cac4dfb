// Stand-in for the event-bus library's subscriber registry.
package eventbus;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The subscribers of each event class, filled by MessageChecker.registerEventBusListeners.
 */
public final class Registry {
    /**
     * Per class, its @Subscribe methods with exactly one parameter, its superclasses' included;
     * a method overridden in a subclass is listed once.
     */
    public static final LoadingCache<Class<?>, ImmutableList<Method>> cache =
            CacheBuilder.newBuilder().weakKeys().build(new CacheLoader<Class<?>, ImmutableList<Method>>() {
                @Override
                public ImmutableList<Method> load(Class<?> clazz) {
                    List<Method> methods = new ArrayList<>();
                    Set<String> seen = new HashSet<>();
                    // Only the superclass chain is walked, so @Subscribe methods declared on
                    // interfaces are missed here; Guava scans the interfaces too.
                    for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                        for (Method method : c.getDeclaredMethods()) {
                            // A @Subscribe method without exactly one parameter is skipped
                            // silently here, where Guava throws IllegalArgumentException.
                            if (method.isAnnotationPresent(Subscribe.class) && !method.isSynthetic()
                                    && method.getParameterTypes().length == 1) {
                                String key = method.getName() + Arrays.toString(method.getParameterTypes());
                                if (seen.add(key)) {
                                    methods.add(method);
                                }
                            }
                        }
                    }
                    return ImmutableList.copyOf(methods);
                }
            });

    public final Dispatcher dispatcher;
    public final ConcurrentHashMap<Class, CopyOnWriteArraySet<Subscriber>> subscribers = new ConcurrentHashMap<>();

    public Registry(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
