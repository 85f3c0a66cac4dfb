package common;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import result.ResultWithFile;

/**
 * Turns a policy provider answer ("rcode", "rmsg", "rdata") into a result.
 */
public abstract class ResultFactory {
    private static final int RESULT_ERROR = 2;
    /**
     * The code used when there is no provider rcode: no answer at all, or an exception.
     */
    private static final int CODE_EXCEPTION = 90000000;

    /**
     * rcode 0 and 1 are the result itself; any other rcode is an error. An answer without rcode
     * (the provider was not reached) is an error too.
     */
    public static ResultWithFile fromBundle(Bundle bundle, ParcelFileDescriptor descriptor) {
        if (bundle == null || !bundle.containsKey("rcode")) {
            return new ResultWithFile(RESULT_ERROR, CODE_EXCEPTION, "no answer from the policy provider", null, descriptor);
        }
        int rcode = bundle.getInt("rcode");
        // For example, rcode 5 gives resultCode 2 and keeps 5 as the code, so the provider's own
        // code survives.
        int resultCode = rcode == 0 || rcode == 1 ? rcode : RESULT_ERROR;
        return new ResultWithFile(resultCode, rcode, bundle.getString("rmsg"), bundle.getString("rdata"), descriptor);
    }

    public static ResultWithFile fromException(Exception e) {
        // A null exception message appears as "null" in the text.
        return new ResultWithFile(RESULT_ERROR, CODE_EXCEPTION, "There is an exception, please check  { " + e.getMessage() + "}", null, null);
    }
}
