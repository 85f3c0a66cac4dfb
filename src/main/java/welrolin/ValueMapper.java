package welrolin;

import aasa.policy.MaliciousDataStore;
import app.schema.BlockedMessageEntry;

import samsung.analytics.helper.AnalyticsHelper;

import java.util.Map;
import java.util.function.Function;

import org.xmlpull.v1.XmlPullParser;

/**
 * Kind selects the mapping, and context is interpreted per kind.
 */
public final class ValueMapper implements Function {
    public final int kind;
    public final Object context;

    public ValueMapper(int i, Object obj) {
        this.kind = i;
        this.context = obj;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                BlockedMessageEntry blockedMessageEntry = (BlockedMessageEntry) obj;
                ((AnalyticsHelper) this.context).getClass();
                // blockType 0 is a number-only block, so its content is stored as empty. Other
                // types also carry content.
                if (blockedMessageEntry.blockType == 0) {
                    return new BlockedMessageRequest(0, blockedMessageEntry.senderNumber, "", blockedMessageEntry.pid);
                }
                return BlockedMessageRequest.create(blockedMessageEntry.senderNumber, blockedMessageEntry.blockContent, blockedMessageEntry.pid);
            case 1:
                String str = (String) obj;
                Map hashMap = ((MaliciousDataStore) this.context).similarLetters;
                // Builds a character class from the character's equivalents, followed by any
                // combining marks. For example, "a" with no equivalents gives "[a]\p{M}*".
                return "[" + ((String) hashMap.getOrDefault(str, str)) + "]\\p{M}*";
            case 2:
                XmlPullParser xmlPullParser = (XmlPullParser) obj;
                String name = xmlPullParser.getName();
                if (name != null && name.equalsIgnoreCase("VERSION")) {
                    ((String[]) this.context)[0] = xmlPullParser.getAttributeValue(null, "value");
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            default:
                ((StringBuilder) this.context).append((String) obj);
                return Boolean.FALSE;
        }
    }
}
