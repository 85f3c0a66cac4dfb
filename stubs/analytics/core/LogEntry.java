// Stand-in for the analytics SDK's stored log record.
package analytics.core;

/**
 * One row of logs_v2: type 1 is a device log ("dvc"), type 2 a user interaction log ("uix").
 */
public class LogEntry {
    public String id;
    public String data;
    public long timestamp;
    public int type;
}
