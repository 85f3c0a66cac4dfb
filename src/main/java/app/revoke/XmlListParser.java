/*
 * Runs on each XML parser event and collects list items, choosing what to collect by mode. Mode 0
 * reads the value attribute of contents tags, Base64-decodes it as UTF-8, and reverses a character
 * permutation driven by a Random seeded from StringCodec.seed. Mode 1 gathers the name attribute
 * of value tags. Other modes build KeywordEntry objects from target tags. Every branch returns
 * FALSE, and items are added to the list the caller supplied.
 */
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

public final class XmlListParser implements Function {
    public final List list;
    public final int mode;

    public XmlListParser(ArrayList list, int mode) {
        this.mode = mode;
        this.list = list;
    }

    @Override
    public final Object apply(Object obj) {
        List list = this.list;
        XmlPullParser parser = (XmlPullParser) obj;
        switch (this.mode) {
            case 0:
                String name = parser.getName();
                if (name != null && name.equalsIgnoreCase("contents")) {
                    String encoded = parser.getAttributeValue(null, "value");
                    String decoded = "";
                    try {
                        // If decoding fails, the stack trace is printed and decoded stays empty,
                        // so no item is added for this tag.
                        decoded = new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Undo the seeded character shuffle applied to the stored value
                    Random random = new Random(StringCodec.seed);
                    char[] chars = decoded.toCharArray();
                    int[] swapIndices = new int[decoded.length()];
                    // Draws the swap indices from the highest position down, the order a
                    // Fisher-Yates shuffle uses, so the same seed gives the same draws.
                    for (int i = chars.length - 1; i > 0; i--) {
                        swapIndices[i] = random.nextInt(i + 1);
                    }
                    // Applying the swaps from position 1 upward undoes the shuffle. For length 3
                    // with draws idx[2]=0 and idx[1]=1, position 1 swaps with itself, then
                    // position 2 swaps with 0.
                    for (int pos = 1; pos <= chars.length - 1; pos++) {
                        int target = swapIndices[pos];
                        char c = chars[target];
                        chars[target] = chars[pos];
                        chars[pos] = c;
                    }
                    String value = new String(chars);
                    if (!value.isEmpty()) {
                        list.add(value);
                    }
                }
                return Boolean.FALSE;
            case 1:
                String valueName = parser.getName();
                if (valueName != null && valueName.equalsIgnoreCase("value")) {
                    // Adds null when a value tag has no name attribute.
                    list.add(parser.getAttributeValue(null, "name"));
                }
                return Boolean.FALSE;
            default:
                String targetName = parser.getName();
                if (targetName != null && targetName.equalsIgnoreCase("target")) {
                    list.add(new KeywordEntry(parser.getAttributeValue(null, "english"), parser.getAttributeValue(null, "korean"), parser.getAttributeValue(null, "type")));
                }
                return Boolean.FALSE;
        }
    }
}
