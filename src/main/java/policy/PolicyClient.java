/*
 * Client for a policy content provider reached through the ContentResolver. callProvider sends a
 * method name, an argument and a Bundle, and initialize and register build their Bundles and hand
 * the reply to ResultFactory. openFile opens a read-only descriptor for a token under the same
 * authority. Failures are logged under the instance tag and become an empty Bundle, a null
 * descriptor or an error result instead of propagating.
 */
package policy;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import common.ResultFactory;
import result.PolicyResult;
import spam.data.ObjectHolder;

public final class PolicyClient {
    private static final String ASKS_MODE = "ASKS";
    private static final int RESULT_ERROR = 2;
    public final Context context;
    public final String tag;

    public PolicyClient(Context context, String tag) {
        // Stores the application context rather than the one passed in, so the client does not
        // keep the caller's own context.
        this.context = context.getApplicationContext();
        this.tag = tag;
    }

    public final Bundle callProvider(String method, String argument, Bundle bundle) {
        String tag = this.tag;
        try {
            PolicyLog.logInfo(tag, "Method : " + method + ", Argument : " + argument);
            return this.context.getContentResolver().call(PolicyContract.contentUri, method, argument, bundle);
        } catch (Throwable e) {
            PolicyLog.logError(tag, "Unknown exception");
            return new Bundle();
        }
    }

    public final ParcelFileDescriptor openFile(String token) {
        String tag = this.tag;
        PolicyLog.logInfo(tag, "openFile : ASKS");
        if (PolicyLog.DEBUG) {
            Log.d("[SCPMLIB_1.0.0]" + tag, "token : <redacted>");
        }
        try {
            return this.context.getContentResolver().openFileDescriptor(Uri.parse("content://com.samsung.android.scpm.policy/" + token + "/" + ASKS_MODE), "r");
        } catch (Throwable e) {
            PolicyLog.logError(tag, "Unknown exception : " + e.getMessage());
            return null;
        }
    }

    /**
     * Registration fields go to the provider's "initialize" method with this package name as the
     * argument; errors are logged and passed to ResultFactory instead of thrown.
     */
    public void initialize(ObjectHolder config) {
        // store is cast to String before the try, so a non-String value there propagates, while
        // the casts of value (token) and next (receiver package) below fall inside the try and are
        // caught.
        String appVersion = (String) config.store;
        PolicyLog.logInfo(this.tag, "initialize : " + "YOUR_APP_ID" + ", appVer : " + appVersion);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("token", (String) config.value);
            bundle.putString("appId", "YOUR_APP_ID");
            bundle.putString("version", appVersion);
            bundle.putString("receiverPackageName", (String) config.next);
            // ResultFactory's result is discarded, so initialize reports nothing back to its
            // caller.
            ResultFactory.fromBundle(callProvider("initialize", this.context.getPackageName(), bundle), null);
        } catch (Exception e) {
            PolicyLog.logError(this.tag, "cannot register package : " + e.getMessage());
            ResultFactory.fromException(e);
        }
    }

    public PolicyResult register(String packageName, String appSignature) {
        PolicyLog.logInfo(this.tag, "register : " + packageName + ", appId : " + "YOUR_APP_ID");
        try {
            Bundle bundle = new Bundle();
            bundle.putString("packageName", packageName);
            bundle.putString("appId", "YOUR_APP_ID");
            bundle.putString("appSignature", appSignature);
            // The provider argument is this app's own package name, while the packageName
            // parameter travels inside the Bundle.
            return ResultFactory.fromBundle(callProvider("register", this.context.getPackageName(), bundle), null);
        } catch (Exception e) {
            PolicyLog.logError(this.tag, "cannot register package : " + e.getMessage());
            // Any exception becomes a PolicyResult with result code 2, code 90000000 and the
            // exception message.
            return new PolicyResult(RESULT_ERROR, 90000000, "There is an exception, please check  { " + e.getMessage() + "}", null);
        }
    }
}
