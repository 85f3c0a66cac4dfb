// Stand-in for the analytics SDK's sender setup at registration.
package device.helper;

import android.content.Context;

import settings.Config;

public final class AnalyticsSetup {
    private AnalyticsSetup() {
    }

    /**
     * Records the tracking id and version that later requests of this sender use.
     */
    public static void registerEventBusListeners(Context context, Config config) {
        context.getSharedPreferences("SamsungAnalyticsPrefs", 0).edit()
                .putString("tid", config.tid)
                .putString("uv", config.userVersion)
                .apply();
    }
}
