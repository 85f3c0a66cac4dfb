/*
 * A per-element XML callback whose behaviour depends on kind. Kind 0 applies the spam config to a
 * MaliciousDataStore, keeping the current <config> name in a one-element String array between
 * calls. Any other kind builds SpamInfo entries into a List, with a Map owner holding the
 * attributes of a <contents> element until the matching <pId> arrives. Every call returns
 * Boolean.FALSE.
 */
package aasa.policy;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.xmlpull.v1.XmlPullParser;

import device.helper.BuildInfo;
import log.AasaLogger;
import spam.model.SpamInfo;

public final class XmlPolicyParser implements Function {
    /**
     * 0 selects config parsing, where owner is the store and output is the section array; any
     * other value selects entries, where owner is the pending Map and output is the result List.
     */
    public final int kind;
    public final Object owner;
    public final Object output;

    public XmlPolicyParser(Object owner, Object output, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.output = output;
    }

    @Override // java.util.function.Function
    public final Object apply(Object element) {
        XmlPullParser parser = (XmlPullParser) element;
        switch (this.kind) {
            case 0:
                // Spam config: remembers the current <config> section and applies its <value> entries
                MaliciousDataStore store = (MaliciousDataStore) this.owner;
                String name = parser.getName();
                String[] section = (String[]) this.output;
                // A <config name=".."> element only records its name; the following <value>
                // elements are read against that name.
                if (name != null && name.equalsIgnoreCase("config")) {
                    section[0] = parser.getAttributeValue(null, "name");
                    break;
                } else {
                    // Only the first <value> under "SA" sets targetModel, because the section is
                    // then cleared and later values wait for a new <config>.
                    if (name != null && name.equalsIgnoreCase("value") && section[0] != null && section[0].equals("SA")) {
                        store.targetModel = parser.getAttributeValue(null, "name");
                        section[0] = null;
                    } else {
                        if (name != null && name.equalsIgnoreCase("value") && section[0] != null && section[0].equals("target_model")) {
                            String modelValue = parser.getAttributeValue(null, "name");
                            // For values "A" then "B" on a target device whose model is "B", the
                            // first value does not match, the section stays set, and the second
                            // value sets targetDevice; "ALL" matches any target device.
                            if ((BuildInfo.isTargetDevice()) && (modelValue.equals("ALL") || modelValue.equals(BuildInfo.getTargetModel()))) {
                                store.targetDevice = true;
                            }
                            if (store.targetDevice) {
                                section[0] = null;
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                // Entry list: a <contents> element is followed by the <pId> element that completes it
                String elementName = parser.getName();
                boolean isContents = "contents".equalsIgnoreCase(elementName);
                Map pending = (Map) this.owner;
                // Attributes are held in pending until the next <pId>, so each <contents> element
                // must come before its <pId>.
                if (isContents) {
                    pending.put("logonly", parser.getAttributeValue(null, "type"));
                    pending.putIfAbsent("logonly", null);
                    pending.put("value", parser.getAttributeValue(null, "value"));
                } else if ("pId".equalsIgnoreCase(elementName)) {
                    String pid = parser.getAttributeValue(null, "value");
                    String value = (String) pending.get("value");
                    String type = (String) pending.get("logonly");
                    boolean logOnly = "logonly".equalsIgnoreCase(type);
                    // For contents type="logonly" value="x" followed by pId value="p", this adds
                    // SpamInfo("p", "x", true); any other type gives false.
                    if (pid != null && value != null) {
                        SpamInfo spamInfo = new SpamInfo(pid, value, logOnly);
                        ((List) this.output).add(spamInfo);
                        // Pending is cleared after use, so a second <pId> without a new <contents>
                        // finds a null value and goes to errorInvalidContents.
                        pending.put("logonly", null);
                        pending.put("value", null);
                        break;
                    } else {
                        AasaLogger.errorInvalidContents();
                        break;
                    }
                }
                break;
        }
        return Boolean.FALSE;
    }
}
