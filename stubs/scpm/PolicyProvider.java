// Stand-in for the platform's policy-delivery content provider (authority com.samsung.android.scpm.policy).
package scpm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

/**
 * Hands one policy file (policyFile, ASKS.zip by default at DEFAULT_POLICY_FILE) to registered
 * clients. Every call answers "rcode" (0 done / nothing new, 1 new policy, anything else an error),
 * "rmsg" and, for register, the token in "rdata". A file counts as newer when its modification time
 * is later than that of the file last reported to the token by getStatus.
 */
public class PolicyProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.android.scpm.policy";
    public static final String DEFAULT_POLICY_FILE = "/data/system/.scpm/ASKS.zip";
    public static final int ERROR_BAD_REQUEST = 40000001;
    public static final int ERROR_UNKNOWN_TOKEN = 40000002;
    public static final int ERROR_NO_POLICY = 40000003;
    public static final int ERROR_UNKNOWN_METHOD = 40000004;

    public File policyFile = new File(DEFAULT_POLICY_FILE);
    // token -> registered package
    public final HashMap<String, String> tokens = new HashMap<>();
    // token -> the initialize arguments (appId, version, receiverPackageName)
    public final HashMap<String, Bundle> initialized = new HashMap<>();
    // token -> modification time of the policy file last reported as new
    public final HashMap<String, Long> handed = new HashMap<>();
    // token (or "" when the call had none) -> last error answer
    public final HashMap<String, Bundle> lastErrors = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        String token = extras != null ? extras.getString("token") : null;
        switch (method) {
            case "register": {
                String packageName = extras != null ? extras.getString("packageName") : null;
                String signature = extras != null ? extras.getString("appSignature") : null;
                if (packageName == null || signature == null) {
                    return error(null, ERROR_BAD_REQUEST, "packageName and appSignature are required");
                }
                String newToken = tokenOf(packageName, signature);
                tokens.put(newToken, packageName);
                Bundle answer = answer(0, "registered");
                answer.putString("rdata", newToken);
                return answer;
            }
            case "initialize":
                if (!tokens.containsKey(token)) {
                    return error(token, ERROR_UNKNOWN_TOKEN, "unknown token");
                }
                initialized.put(token, new Bundle(extras));
                return answer(0, "initialized");
            case "getStatus": {
                if (!tokens.containsKey(token)) {
                    return error(token, ERROR_UNKNOWN_TOKEN, "unknown token");
                }
                // The client opens the file first and asks for the status after, so the file is
                // taken as handed over when this call reports it as new.
                long modified = policyFile.exists() ? policyFile.lastModified() : 0L;
                Long last = handed.get(token);
                if (modified > 0L && (last == null || modified > last)) {
                    handed.put(token, modified);
                    return answer(1, "new policy");
                }
                return answer(0, "no new policy");
            }
            case "getLastError": {
                Bundle error = lastErrors.get(token != null ? token : "");
                return error != null ? new Bundle(error) : answer(0, "no error");
            }
            default:
                return error(token, ERROR_UNKNOWN_METHOD, "unknown method : " + method);
        }
    }

    /**
     * content://com.samsung.android.scpm.policy/<token>/ASKS, read-only.
     */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        String token = segments.size() > 0 ? segments.get(0) : null;
        if (segments.size() != 2 || !"ASKS".equals(segments.get(1))) {
            error(token, ERROR_BAD_REQUEST, "unknown policy : " + uri);
            throw new FileNotFoundException(uri.toString());
        }
        if (!tokens.containsKey(token)) {
            error(token, ERROR_UNKNOWN_TOKEN, "unknown token");
            throw new FileNotFoundException(uri.toString());
        }
        if (!policyFile.exists()) {
            error(token, ERROR_NO_POLICY, "no policy file");
            throw new FileNotFoundException(policyFile.getPath());
        }
        return ParcelFileDescriptor.open(policyFile, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * SHA-256 of package and signature, as hex: the same app always gets the same token.
     */
    public static String tokenOf(String packageName, String signature) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((packageName + "\n" + signature).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle answer(int rcode, String rmsg) {
        Bundle bundle = new Bundle();
        bundle.putInt("rcode", rcode);
        bundle.putString("rmsg", rmsg);
        return bundle;
    }

    private Bundle error(String token, int rcode, String rmsg) {
        Bundle bundle = answer(rcode, rmsg);
        lastErrors.put(token != null ? token : "", bundle);
        return new Bundle(bundle);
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
