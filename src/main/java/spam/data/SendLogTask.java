/*
 * A task that sends one LogEntry through a LogSender, tagged with the Config tid and the label for
 * the entry type. The caller sets the three public fields before run. An exception thrown inside
 * the try, such as a null entry, is logged as a warning rather than thrown.
 */
package spam.data;

import analytics.LogSender;
import analytics.MessageChecker;
import analytics.core.LogEntry;
import app.schema.EventTypes;
import settings.Config;
import tasks.Task;

public final class SendLogTask implements Task {
    /**
     * In run, event is the LogSender, logInfo the LogEntry and sender the Config; findSpamNumber
     * uses logInfo as a RoomDatabase instead.
     */
    public Object event;
    public Object logInfo;
    public Object sender;

    @Override // tasks.Task
    public final int getPriority() {
        return 0;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This cast sits outside the try, so a sender of the wrong type is not caught by the
        // warning handler.
        Config config = (Config) this.sender;
        try {
            LogSender transport = (LogSender) this.event;
            String tid = config.tid;
            LogEntry logEntry = (LogEntry) this.logInfo;
            String label = EventTypes.labelFor(logEntry.type);
            long timestamp = logEntry.timestamp;
            String payload = logEntry.data;
            transport.send(tid, label, timestamp, payload);
        } catch (Exception e) {
            MessageChecker.logWarnTagged("failed to send log" + e.getMessage());
        }
    }
}
