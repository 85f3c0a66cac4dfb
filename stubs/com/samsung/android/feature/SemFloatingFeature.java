// Stand-in for the platform's device feature table (floating features).
package com.samsung.android.feature;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Feature values read once from /system/etc/floating_feature.xml, one element per feature
 * (<SEC_FLOATING_FEATURE_NAME>value</SEC_FLOATING_FEATURE_NAME>). A missing file or entry gives
 * the caller's default.
 */
public final class SemFloatingFeature {
    public static final String FEATURE_FILE = "/system/etc/floating_feature.xml";
    private static SemFloatingFeature instance;
    private final HashMap<String, String> features = new HashMap<>();

    private SemFloatingFeature() {
        File file = new File(FEATURE_FILE);
        if (!file.exists()) {
            return;
        }
        try (FileInputStream input = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, null);
            String name = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (type == XmlPullParser.TEXT && name != null) {
                    features.put(name, parser.getText().trim());
                } else if (type == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized SemFloatingFeature getInstance() {
        if (instance == null) {
            instance = new SemFloatingFeature();
        }
        return instance;
    }

    public String getString(String key, String def) {
        String value = features.get(key);
        return value == null || value.isEmpty() ? def : value;
    }
}
