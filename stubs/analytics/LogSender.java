// Stand-in for the analytics SDK's log sender and its upload to the analytics server.
package analytics;

import android.app.Application;

import analytics.core.LogEntry;
import localdb.AnalyticsDatabaseHelper;
import requests.RequestType;
import samsung.analytics.helper.AnalyticsHelper;
import settings.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * send(Map) keeps the log in the local logs_v2 table, where a run or a test reads it; the
 * four-argument send uploads one log to the server that RequestType.SEND_LOG points at.
 */
public class LogSender {
    public static LogSender instance;
    public final Application application;
    public int level;
    public Config config;
    // Set once the diagnostic agent was told of the agreement at log level 2.
    public boolean flagged;

    public LogSender(Application application, int level, Config config) {
        this.application = application;
        this.level = level;
        this.config = config;
    }

    /**
     * One sender per application; a later call updates its level and configuration.
     */
    public static synchronized LogSender create(Application application, int level, Config config) {
        if (instance == null || instance.application != application) {
            instance = new LogSender(application, level, config);
        } else {
            instance.level = level;
            instance.config = config;
        }
        return instance;
    }

    /**
     * Stores the log as JSON; its time is the "ts" entry when it is a number, else now.
     */
    public void send(Map map) {
        LogEntry logEntry = new LogEntry();
        Object ts = map.get("ts");
        long timestamp = System.currentTimeMillis();
        if (ts != null) {
            try {
                timestamp = Long.parseLong(ts.toString());
            } catch (NumberFormatException e) {
                MessageChecker.logWarnTagged("bad ts: " + ts);
            }
        }
        logEntry.timestamp = timestamp;
        logEntry.type = 2;
        logEntry.data = MessageChecker.toJson(map);
        AnalyticsHelper helper = new AnalyticsHelper(this.application, 4);
        helper.insertLog(logEntry);
        ((AnalyticsDatabaseHelper) helper.storage).close();
    }

    public void send(String tid, String type, long timestamp, String body) throws IOException {
        upload(tid, type, timestamp, body);
    }

    /**
     * POSTs the body with tid, type and ts as query parameters; any answer but 2xx throws.
     */
    public static void upload(String tid, String type, long timestamp, String body) throws IOException {
        String url = RequestType.SEND_LOG.getPath()
                + "?tid=" + URLEncoder.encode(String.valueOf(tid), "UTF-8")
                + "&type=" + URLEncoder.encode(String.valueOf(type), "UTF-8")
                + "&ts=" + timestamp;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("log upload failed: " + code);
            }
        } finally {
            connection.disconnect();
        }
    }
}
