// Stand-in for a to-string helper's node whose value is always printed (Guava keeps its own private).
package entries;

import nodes.Node;

public final class LinkedEntry extends Node {
}
