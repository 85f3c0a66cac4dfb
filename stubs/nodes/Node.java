// Stand-in for a to-string helper's value node (Guava keeps its own private).
package nodes;

public class Node {
    public String key;
    public Object value;
    public Node next;
}
