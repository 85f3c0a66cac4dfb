/*
 * Function with four behaviours chosen by kind. It turns a stored BlockedMessageEntry into a
 * BlockedMessageRequest, builds a regex piece for one letter, reads a VERSION tag from an XML
 * parser, or appends text to a StringBuilder.
 */
package welrolin;

import aasa.policy.MaliciousDataStore;
import app.schema.BlockedMessageEntry;

import samsung.analytics.helper.AnalyticsHelper;

import java.util.Map;
import java.util.function.Function;

import org.xmlpull.v1.XmlPullParser;

public final class ValueMapper implements Function {
    public final int kind;
    public final Object context;

    public ValueMapper(int kind, Object context) {
        this.kind = kind;
        this.context = context;
    }

    @Override // java.util.function.Function
    public final Object apply(Object value) {
        switch (this.kind) {
            case 0:
                BlockedMessageEntry entry = (BlockedMessageEntry) value;
                ((AnalyticsHelper) this.context).getClass();
                // Block type 0 yields a number-only request with empty content; other types go
                // through create.
                if (entry.blockType == 0) {
                    return new BlockedMessageRequest(0, entry.senderNumber, "", entry.pid);
                }
                return BlockedMessageRequest.create(entry.senderNumber, entry.blockContent, entry.pid);
            case 1:
                String letter = (String) value;
                Map similarLetters = ((MaliciousDataStore) this.context).similarLetters;
                // Example: a letter with no similarLetters entry, such as "x", gives [x]\p{M}*,
                // which matches it followed by any combining marks.
                return "[" + ((String) similarLetters.getOrDefault(letter, letter)) + "]\\p{M}*";
            case 2:
                XmlPullParser parser = (XmlPullParser) value;
                String name = parser.getName();
                if (name != null && name.equalsIgnoreCase("VERSION")) {
                    ((String[]) this.context)[0] = parser.getAttributeValue(null, "value");
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            default:
                ((StringBuilder) this.context).append((String) value);
                return Boolean.FALSE;
        }
    }
}
