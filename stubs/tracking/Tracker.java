// Stand-in for the analytics SDK's tracker entry point.
package tracking;

import analytics.MessageChecker;

import android.app.Application;

import runtime.RunContext;
import settings.Config;
import spam.data.RegisterLogSenderTask;
import welrolin.DeviceInfo;

/**
 * The one configured tracker. Its sender is the run context that the log tasks read.
 */
public final class Tracker {
    public static Tracker instance;
    public final RunContext sender;
    public final Config config;

    public Tracker(RunContext sender, Config config) {
        this.sender = sender;
        this.config = config;
    }

    /**
     * Log level 0 when the diagnostic agent is absent, 2 when it is present and 3 when it is new
     * enough (710000000 or later) to handle the agreement itself. The sender registration runs on
     * the SDK executor.
     */
    public static void configure(Application application, Config config) {
        RunContext runContext = new RunContext(application, config);
        int versionCode = MessageChecker.getDiagmonVersionCode(application);
        if (versionCode == 0) {
            MessageChecker.logLevel = 0;
        } else if (versionCode < 710000000) {
            MessageChecker.logLevel = 2;
        } else {
            MessageChecker.logLevel = 3;
        }
        synchronized (Tracker.class) {
            instance = new Tracker(runContext, config);
        }
        DeviceInfo.submit(new RegisterLogSenderTask(runContext, config, application));
    }
}
