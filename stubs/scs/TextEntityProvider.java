// Stand-in for the text-entity provider (authority com.samsung.android.scs.ai.text) that a run or a test registers.
package scs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "getBasicEntity" finds phone numbers, URLs and verification codes in the extra "string" and
 * answers only the types listed in "entityTypeList", as bundles under "entityList" with
 * "entityType" and "string". "getFeatureConfig" answers the feature config JSON under
 * "featureConfig".
 */
public class TextEntityProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.android.scs.ai.text";

    // Letters, digits and the enclosed alphanumerics (circled and parenthesized letters).
    private static final String ALNUM = "a-zA-Z0-9\\u2460-\\u24FF\\x{1F100}-\\x{1F1FF}";
    private static final Pattern URL = Pattern.compile(
            "(?i)(?:https?://|www\\.)[^\\s<>\"]+"
                    + "|(?<![" + ALNUM + "@.-])(?:[" + ALNUM + "-]+\\.)+[a-zA-Z\\u24B6-\\u24E9\\x{1F130}-\\x{1F189}]{2,6}"
                    + "(?:/[^\\s<>\"]*)?");
    private static final Pattern PHONE = Pattern.compile(
            "(?<![\\d+])(?:\\+\\d{1,3}[ .-]?(?:\\(?\\d{1,4}\\)?[ .-]?)?|\\(?0\\d{1,2}\\)?[ .-]?)?\\d{3,4}[ .-]?\\d{4}(?!\\d)");
    private static final Pattern CODE = Pattern.compile("(?<![\\d-])\\d{4,8}(?![\\d-])");
    private static final Pattern CODE_HINT = Pattern.compile(
            "(?i)인증|확인번호|승인번호|verification|code|OTP");

    /** Features this stand-in reports, each with status 0 (supported). */
    public static String[] features = {"FEATURE_TEXT_GET_ENTITY", "FEATURE_TEXT_GET_ENTITY_PHONE_NUMBER"};

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("getFeatureConfig".equals(method)) {
            Bundle reply = new Bundle();
            try {
                JSONObject status = new JSONObject();
                for (String feature : features) {
                    status.put(feature, 0);
                }
                reply.putString("featureConfig", new JSONObject().put("app_version", "1.0.0").put("features", status).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return reply;
        }
        if (!"getBasicEntity".equals(method) || extras == null) {
            return null;
        }
        String text = extras.getString("string", "");
        List<String> types = extras.getStringArrayList("entityTypeList");
        ArrayList<Bundle> found = new ArrayList<>();
        // URLs are found first and blanked out, so digits inside a URL are not read as numbers.
        StringBuilder rest = new StringBuilder(text);
        Matcher url = URL.matcher(text);
        while (url.find()) {
            String value = url.group().replaceAll("[.,!?)\\]]+$", "");
            if (types != null && types.contains("URL")) {
                found.add(entity("URL", value));
            }
            for (int i = url.start(); i < url.start() + value.length(); i++) {
                rest.setCharAt(i, ' ');
            }
        }
        Matcher phone = PHONE.matcher(rest);
        while (phone.find()) {
            if (types != null && types.contains("PHONE_NUMBER")) {
                found.add(entity("PHONE_NUMBER", phone.group()));
            }
            for (int i = phone.start(); i < phone.end(); i++) {
                rest.setCharAt(i, ' ');
            }
        }
        // A bare run of digits is a verification code only when the text speaks of one.
        if (types != null && types.contains("VERIFICATION_CODE") && CODE_HINT.matcher(text).find()) {
            Matcher code = CODE.matcher(rest);
            while (code.find()) {
                found.add(entity("VERIFICATION_CODE", code.group()));
            }
        }
        Bundle reply = new Bundle();
        reply.putParcelableArrayList("entityList", found);
        return reply;
    }

    private static Bundle entity(String type, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("entityType", type);
        bundle.putString("string", value);
        return bundle;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
