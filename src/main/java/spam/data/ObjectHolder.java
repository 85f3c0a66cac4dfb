/*
 * Holds a kind tag and three references whose meaning depends on the constructor used. Kind 0
 * wraps a SpamMessagePolicyDatabase with insert and delete adapters, kind 1 keeps three strings,
 * and kind 2 names a class over a chain of Node objects. Only kind 2 overrides toString, printing
 * Name{key=value, ...} by walking that chain.
 */
package spam.data;

import com.samsung.aasaservice.policy.database.SpamMessagePolicyDatabase;

import nodes.Node;

import schema.EntityDeleteAdapter;
import schema.EntityInsertAdapter;

import java.util.Arrays;

public final class ObjectHolder {
    public final int kind;
    public final Object value;
    public final Object store;
    public Object next;

    public ObjectHolder(SpamMessagePolicyDatabase spamMessagePolicyDatabase) {
        this.kind = 0;
        this.value = spamMessagePolicyDatabase;
        this.store = new EntityInsertAdapter(spamMessagePolicyDatabase, 1);
        this.next = new EntityDeleteAdapter(spamMessagePolicyDatabase, 2);
    }

    public ObjectHolder(String storeText, String valueText, String nextText) {
        this.kind = 1;
        this.store = storeText;
        this.value = valueText;
        this.next = nextText;
    }

    /**
     * store and next both start at the same empty head node; store stays as the head that toString
     * walks from.
     */
    public ObjectHolder(String className) {
        this.kind = 2;
        Node node = new Node();
        this.store = node;
        this.next = node;
        this.value = className;
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.kind) {
            case 2:
                StringBuilder sb = new StringBuilder(32);
                sb.append((String) this.value);
                sb.append('{');
                // Starts after the head node, so a chain with only the head prints "Name{}".
                Node node = ((Node) this.store).next;
                String separator = "";
                while (node != null) {
                    Object nodeValue = node.value;
                    sb.append(separator);
                    String key = node.key;
                    // A node with a null key prints only its value, with no "=".
                    if (key != null) {
                        sb.append((CharSequence) key);
                        sb.append('=');
                    }
                    if (nodeValue == null || !nodeValue.getClass().isArray()) {
                        sb.append(nodeValue);
                    } else {
                        // Arrays.deepToString handles arrays of any component type; strip the outer brackets
                        String arrayText = Arrays.deepToString(new Object[]{nodeValue});
                        sb.append(arrayText, 1, arrayText.length() - 1);
                    }
                    node = node.next;
                    separator = ", ";
                }
                return sb.append('}').toString();
            default:
                // Kinds 0 and 1 fall back to the default Object form.
                return super.toString();
        }
    }
}
