/*
 * Base content URI of the policy provider, used by PolicyClient.callProvider.
 */
package policy;

import android.net.Uri;

public interface PolicyContract {
    static final Uri contentUri = Uri.parse("content://com.samsung.android.scpm.policy/");
}
