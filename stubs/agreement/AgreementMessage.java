// Stand-in for the analytics SDK's agreement upload to the analytics server.
package agreement;

import analytics.LogSender;
import analytics.MessageChecker;

import java.io.IOException;

/**
 * Uploads one agreement (its key at its timestamp) and tells the callback whether it got through.
 */
public final class AgreementMessage implements Runnable {
    public final String tid;
    public final String key;
    public final long timestamp;
    public final AgreementCallback callback;

    public AgreementMessage(String tid, String key, long timestamp, AgreementCallback callback) {
        this.tid = tid;
        this.key = key;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            LogSender.upload(this.tid, "agreement", this.timestamp, this.key);
            this.callback.onResult(true);
        } catch (IOException e) {
            MessageChecker.logWarnTagged("failed to send agreement: " + e.getMessage());
            this.callback.onResult(false);
        }
    }
}
