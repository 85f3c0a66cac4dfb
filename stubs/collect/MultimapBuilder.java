// Stand-in for the collection library's set-multimap builder.
package collect;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Keys to value sets, filled by the caller through map, setFactory and size.
 */
public final class MultimapBuilder {
    public final Map<Class, Collection> map = new HashMap<>();
    public final Supplier<Set> setFactory = LinkedHashSet::new;
    public int size;

    /**
     * The backing map itself, not a multimap.
     */
    public Map build() {
        return map;
    }
}
