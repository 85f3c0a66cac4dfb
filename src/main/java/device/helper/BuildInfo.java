package device.helper;

import android.os.SemSystemProperties;

/**
 * Device facts that decide whether the spam policy applies here.
 */
public final class BuildInfo {
    private BuildInfo() {
    }

    /** True only on a device whose CSC country is Korea. */
    public static boolean isTargetDevice() {
        // The constant comes first, so a null property value gives false instead of throwing.
        return "KR".equals(SemSystemProperties.get("ro.csc.countryiso_code"));
    }

    public static String getTargetModel() {
        return SemSystemProperties.get("ro.product.model");
    }
}
