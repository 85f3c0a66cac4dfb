/*
 * Gathers device language, OS release, model, incremental build and SIM operator codes once, and
 * shares them through a lazily created singleton.
 */
package deviceinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class DeviceInfo {

    public static volatile DeviceInfo instance;
    public final String language;
    public final String osVersion;
    public final String model;
    public final String buildVersion;
    public String mcc = "";
    public String mnc = "";

    /**
     * mcc and mnc stay "" unless the SIM is ready and reports an operator of at least 3
     * characters.
     */
    public DeviceInfo(Context context) {
        this.language = context.getResources().getConfiguration().locale.getLanguage();
        this.osVersion = Build.VERSION.RELEASE;
        this.model = Build.MODEL;
        this.buildVersion = Build.VERSION.INCREMENTAL;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String operator = manager.getSimOperator();
            // The operator string is split after 3 characters, e.g. "310260" gives mcc "310" and
            // mnc "260".
            if (operator != null && operator.length() >= 3) {
                this.mcc = operator.substring(0, 3);
                this.mnc = operator.substring(3);
            }
        }
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static DeviceInfo getInstance(Context context) {
        synchronized (DeviceInfo.class) {
            if (instance == null) {
                instance = new DeviceInfo(context);
            }
        }
        return instance;
    }
}
