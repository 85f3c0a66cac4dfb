/*
 * Sends analytics events through a shared Tracker. setSaConfiguration builds a version string from
 * system properties and configures the tracker. sendLog turns an AnalyticsEvent into a key/value
 * map and submits it as a task through DeviceInfo. sendSaLogsFromFile replays comma-separated
 * records from a file on disk through sendLog, then deletes that file and a policy file. sendLog
 * expects setSaConfiguration to have run first; otherwise it reports an error and, on user builds,
 * installs a tracker built with null arguments. Tracker.instance is the shared state between these
 * paths.
 */
package logging;

import analytics.MessageChecker;

import welrolin.DeviceInfo;

import analytics.core.DatabaseUtils;

import samsung.analytics.helper.AnalyticsUtils;
import samsung.analytics.helper.AnalyticsHelper;

import log.AasaLogger;

import schema.AnalyticsEvent;

import runtime.RunContext;

import settings.Config;
import tracking.Tracker;
import tracking.TrackerException;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SemSystemProperties;
import android.os.Trace;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public abstract class SALogUtils {
    public static void sendLog(AnalyticsEvent event) {
        AasaLogger.info("AASA-SALogUtils", "sendDataToSamsungAnalytics()");
        try {
            // The outer null test avoids taking the lock in the common case, and the re-check
            // inside the lock keeps two racing threads from each creating a tracker.
            if (Tracker.instance == null) {
                AnalyticsUtils.reportError("call after setConfiguration() method");
                // Only user builds fall back to an unconfigured tracker
                if (Build.TYPE.equals("user")) {
                    synchronized (Tracker.class) {
                        if (Tracker.instance == null) {
                            Tracker.instance = new Tracker(null, null);
                        }
                    }
                }
            }
            Tracker currentTracker = Tracker.instance;
            // Keys hold: pn the package name, en the event id, cd the sanitized dimensions, ev the
            // value, t the fixed type ev, and ts the build time in milliseconds.
            HashMap logData = new HashMap();
            String packageName = event.packageName;
            // The package entry is omitted when empty, whereas en is stored below even when the id
            // is empty, after the error report.
            if (!TextUtils.isEmpty(packageName)) {
                logData.put("pn", packageName);
            }
            String eventId = event.eventId;
            if (TextUtils.isEmpty(eventId)) {
                AnalyticsUtils.reportError("Failure to build Log : Event id cannot be null");
            }
            logData.put("en", eventId);
            // Dimensions are sanitized by MessageChecker before mapToString flattens them into one
            // string; the cast requires event.dimensions to be a HashMap.
            logData.put("cd", AnalyticsUtils.mapToString(MessageChecker.sanitizeCustomDimensions((HashMap) event.dimensions), 2));
            // event.value must be non-null; its long value is stored as decimal text, so the 0L
            // used by the file replay becomes "0".
            logData.put("ev", String.valueOf(event.value.longValue()));
            if (!logData.containsKey("en")) {
                AnalyticsUtils.reportError("Failure to build Log : Event name cannot be null");
            }
            logData.put("t", "ev");
            logData.put("ts", String.valueOf(System.currentTimeMillis()));
            currentTracker.getClass();
            MessageChecker.logDebug("sendLog");
            try {
                RunContext sender = currentTracker.sender;
                sender.getClass();
                // Begin and end use the same section name and cookie, which is how Android pairs
                // an async trace section around the task hand-off.
                Trace.beginAsyncSection("Tracker SendLog SingleThreadExecutor", 1468411569);
                DeviceInfo deviceInfo = DeviceInfo.getInstance();
                // The task is given the tracker's sender as its queue and the finished log map as
                // its storage before being passed to DeviceInfo.submit.
                AnalyticsHelper sendLogTask = new AnalyticsHelper();
                sendLogTask.queue = sender;
                sendLogTask.storage = logData;
                deviceInfo.getClass();
                DeviceInfo.submit(sendLogTask);
                Trace.endAsyncSection("Tracker SendLog SingleThreadExecutor", 1468411569);
            } catch (NullPointerException ignored) {
            }
        } catch (TrackerException e) {
            AasaLogger.error("AASA-SALogUtils", "Exception occurred while SA logging");
            e.printStackTrace();
        }
    }

    public static void sendSaLogsFromFile() {
        // Records come only from this fixed path; when the file is absent the method does nothing
        // and deletes nothing.
        File file = new File("/data/system/.aasa/SamsungAnalyticsLog");
        if (file.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(file.getAbsolutePath());
                 InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                // Each line holds: package name, event id, detail
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    } else if (!line.isEmpty()) {
                        String[] fields = line.split(",");
                        // Lines without exactly three fields are skipped silently. For example,
                        // "pkg,id,a,b" yields four fields, and "pkg,id," yields two because split
                        // drops trailing empty strings.
                        if (fields.length == 3) {
                            String packageName = fields[0];
                            String eventId = fields[1];
                            String detail = fields[2];
                            AasaLogger.debug("AASA-SALogUtils", "sendSamsungAnalyticsLogForAppBlock() : send SA log.");
                            // Each record becomes an event with value 0 and a single det dimension
                            // holding the third field.
                            AnalyticsEvent event = new AnalyticsEvent(packageName, eventId, 0L);
                            HashMap dimensions = new HashMap();
                            event.dimensions = dimensions;
                            dimensions.put("det", detail);
                            sendLog(event);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both files are deleted once reading ends, whether the loop reached end of file or
            // stopped on an IOException.
            DatabaseUtils.deleteFile("/data/system/.aasa/SamsungAnalyticsLog");
            DatabaseUtils.deleteFile("/data/system/.aasa/AASApolicy/ASKS_UNKNOWN_SA_REPORTED_NEW.xml");
        }
    }

    public static void setSaConfiguration(Context context) {
        String version;
        AasaLogger.info("AASA-SALogUtils", "setSAConfiguration()");
        try {
            String asksVersion = SemSystemProperties.get("security.ASKS.version");
            String policyVersion = SemSystemProperties.get("security.ASKS.policy_version");
            StringBuilder sb = new StringBuilder();
            sb.append(asksVersion);
            sb.append("_");
            sb.append(policyVersion);
            // When ro.boot.em.status is exactly 0x1 the version is the fixed "1.0"; otherwise it
            // is asksVersion_policyVersion, so properties 2 and 5 give "2_5".
            if ("0x1".equals(SemSystemProperties.get("ro.boot.em.status"))) {
                version = "1.0";
            } else {
                version = sb.toString();
            }
            // The cast requires the application context to be an Application. Any exception here
            // or during configuration is caught below and only logged.
            Application application = (Application) context.getApplicationContext();
            Config config = new Config();
            // The config goes through prepare, setVersion and complete before Tracker.configure
            // receives it.
            config.prepare();
            config.setVersion(version);
            config.complete();
            Tracker.configure(application, config);
        } catch (Exception e) {
            AasaLogger.debug("AASA-SALogUtils", "setConfiguration failed.");
            e.printStackTrace();
        }
    }
}
