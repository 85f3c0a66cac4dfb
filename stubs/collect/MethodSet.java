// Stand-in for the collection library's value-set creation of a set multimap.
package collect;

import java.util.Set;
import java.util.function.Supplier;

public final class MethodSet {
    public static Set create(Supplier<Set> setFactory) {
        return setFactory.get();
    }
}
