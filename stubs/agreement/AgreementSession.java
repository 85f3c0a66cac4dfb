// Stand-in for the analytics SDK's user agreement state.
package agreement;

import android.app.Application;

import settings.Config;

/**
 * The agreement key is the tracking id. status 1: nothing agreed yet, 2: an agreement for another
 * key, 3: this key is already agreed (nothing new to send).
 */
public final class AgreementSession {
    public final Application application;
    public final Config config;
    public final String key;
    public final int status;

    public AgreementSession(Application application, Config config) {
        this.application = application;
        this.config = config;
        this.key = config.tid;
        String agreed = application.getSharedPreferences("SamsungAnalyticsPrefs", 0).getString("agreed_key", "");
        if (agreed.isEmpty()) {
            this.status = 1;
        } else if (!agreed.equals(this.key)) {
            this.status = 2;
        } else {
            this.status = 3;
        }
    }
}
