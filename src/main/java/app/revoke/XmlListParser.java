package app.revoke;

import android.util.Base64;

import keyword.KeywordEntry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import org.xmlpull.v1.XmlPullParser;

import samsung.analytics.helper.StringCodec;

/**
 * Parser callback whose mode picks the tag it collects. Mode 0 reads "contents", mode 1 reads
 * "value" and any other mode reads "target". It always returns FALSE.
 */
public final class XmlListParser implements Function {
    public final List list;
    public final int mode;

    public XmlListParser(ArrayList arrayList, int i) {
        this.mode = i;
        this.list = arrayList;
    }

    @Override
    public final Object apply(Object obj) {
        List list = this.list;
        int i = this.mode;
        XmlPullParser xmlPullParser = (XmlPullParser) obj;
        switch (i) {
            case 0:
                String name = xmlPullParser.getName();
                if (name != null && name.equalsIgnoreCase("contents")) {
                    String attributeValue = xmlPullParser.getAttributeValue(null, "value");
                    int flags = StringCodec.mode;
                    String decoded = "";
                    try {
                        // If decoding fails, the stack trace is printed and decoded stays empty,
                        // so nothing is added.
                        decoded = new String(Base64.decode(attributeValue, 0), StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Undo the seeded character shuffle applied to the stored value
                    Random random = new Random(StringCodec.seed);
                    char[] charArray = decoded.toCharArray();
                    // Offsets are drawn from the highest index down to match the forward shuffle.
                    // They are then applied from the lowest index up, which reverses that shuffle.
                    int[] swapIndices = new int[decoded.length()];
                    for (int length = charArray.length - 1; length > 0; length--) {
                        swapIndices[length] = random.nextInt(length + 1);
                    }
                    // For a 3-char string, the loop swaps positions 1 and 2 with their recorded
                    // targets in that order.
                    for (int pos = 1; pos <= charArray.length - 1; pos++) {
                        int target = swapIndices[pos];
                        char c = charArray[target];
                        charArray[target] = charArray[pos];
                        charArray[pos] = c;
                    }
                    String shuffled = new String(charArray);
                    // Empty results are dropped, so the list only holds non-empty strings.
                    if (!shuffled.isEmpty()) {
                        list.add(shuffled);
                    }
                }
                return Boolean.FALSE;
            case 1:
                String valueName = xmlPullParser.getName();
                if (valueName != null && valueName.equalsIgnoreCase("value")) {
                    list.add(xmlPullParser.getAttributeValue(null, "name"));
                }
                return Boolean.FALSE;
            default:
                String targetName = xmlPullParser.getName();
                if (targetName != null && targetName.equalsIgnoreCase("target")) {
                    // Any missing attribute is passed on as null.
                    list.add(new KeywordEntry(xmlPullParser.getAttributeValue(null, "english"), xmlPullParser.getAttributeValue(null, "korean"), xmlPullParser.getAttributeValue(null, "type")));
                }
                return Boolean.FALSE;
        }
    }
}
