/*
 * PolicyResult that also carries a ParcelFileDescriptor, passing the other four values unchanged
 * to the parent constructor.
 */
package result;

import android.os.ParcelFileDescriptor;

public final class ResultWithFile extends PolicyResult {
    public final ParcelFileDescriptor fileDescriptor;

    public ResultWithFile(int resultCode, int code, String message, String data, ParcelFileDescriptor fileDescriptor) {
        super(resultCode, code, message, data);
        this.fileDescriptor = fileDescriptor;
    }
}
