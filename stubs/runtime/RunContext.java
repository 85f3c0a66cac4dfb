// Stand-in for the analytics SDK's runtime state shared by its log tasks.
package runtime;

import android.app.Application;
import android.content.Context;

import settings.Config;

public final class RunContext {
    public final Context context;
    public final Config config;
    public final Application application;

    public RunContext(Application application, Config config) {
        this.application = application;
        this.context = application;
        this.config = config;
    }

    /**
     * Ready once it has a context and a configuration with a tracking id.
     */
    public static boolean isReady(RunContext runContext) {
        return runContext != null && runContext.context != null && runContext.config != null
                && runContext.config.tid != null && !runContext.config.tid.isEmpty();
    }
}
