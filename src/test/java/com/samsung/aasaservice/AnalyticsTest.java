package com.samsung.aasaservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import analytics.MessageChecker;
import analytics.core.DatabaseUtils;
import logging.SALogUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import schema.AnalyticsEvent;
import tracking.Tracker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static final String SA_LOG = TestHost.AASA + "/SamsungAnalyticsLog";

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void scanEventsAndLoggedFileReachAnalytics() throws Exception {
        TestHost.device(true);
        TestHost.layFreshPolicy();
        TestHost.loadPolicy();
        TestHost.transact(TestHost.bindDetector(), 4, "01099998888", "Call 01012345678 now", false, 0);
        assertEquals(List.of(
                "CONTAINS_CONTENT_COUNT SUSPICIOUS_NUMBER 0 {det=BN0001, ext=, log=false, opt=block, vc=false}",
                "TOTAL_MSG_COUNT SUSPICIOUS 0 {det=NA, ext=, log=false, opt=NA}"), events());

        Files.writeString(new File(SA_LOG).toPath(),
                "com.app.one,APP_BLOCK,detail1\n\ncom.app.two,APP_BLOCK\ncom.app.three,APP_BLOCK,a,b\ncom.app.four,APP_ALLOW,detail4\n");
        TestHost.write("ASKS_UNKNOWN_SA_REPORTED_NEW.xml", "<list/>");
        SALogUtils.sendSaLogsFromFile();
        List<String> events = events();
        assertEquals(List.of("com.app.one APP_BLOCK 0 {det=detail1}", "com.app.four APP_ALLOW 0 {det=detail4}"),
                events.subList(2, events.size()));
        assertFalse(new File(SA_LOG).exists());
        assertFalse(new File(TestHost.POLICY, "ASKS_UNKNOWN_SA_REPORTED_NEW.xml").exists());
    }

    @Test
    public void eventsAreDroppedBeforeConfigurationAndWithoutDiagnosticAgent() throws Exception {
        SALogUtils.sendLog(new AnalyticsEvent("TOTAL_MSG_COUNT", "NORMAL", 0L));
        assertNull(Tracker.instance);
        assertTrue(logged("AASA-SALogUtils", "Exception occurred while SA logging"));

        TestHost.device(false);
        TestHost.bindDetector();
        assertEquals(0, MessageChecker.logLevel);
        SALogUtils.sendLog(new AnalyticsEvent("TOTAL_MSG_COUNT", "NORMAL", 0L));
        assertEquals(List.of(), events());
        assertTrue(logged("SamsungAnalytics605072", "did is empty"));
    }

    @Test
    public void customDimensionsAreTrimmedAndExpiredPolicyOffsetsTheId() {
        Map<String, String> dimensions = new HashMap<>();
        dimensions.put("", "dropped");
        dimensions.put(null, "dropped");
        dimensions.put("k".repeat(45), "long key");
        dimensions.put("det", "v".repeat(1100));
        dimensions.put("ext", null);
        Map<String, String> expected = new HashMap<>();
        expected.put("k".repeat(40), "long key");
        expected.put("det", "v".repeat(1024));
        expected.put("ext", null);
        assertEquals(expected, MessageChecker.sanitizeCustomDimensions(dimensions));

        AnalyticsEvent event = MessageChecker.createEvent("CLICK_CONTENT_COUNT", 3, "NORMAL_URL");
        assertEquals(List.of("CLICK_CONTENT_COUNT", "NORMAL_URL", 3L), List.of(event.packageName, event.eventId, event.value));
        DatabaseUtils.getHelper().policyExpired = true;
        assertEquals(Long.valueOf(13), MessageChecker.createEvent("CLICK_CONTENT_COUNT", 3, "NORMAL_URL").value);
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        for (String data : TestHost.events()) {
            JSONObject event = new JSONObject(data);
            Map<String, String> cd = new TreeMap<>();
            for (String pair : event.getString("cd").split("\u0004")) {
                String[] kv = pair.split("\u0005", -1);
                cd.put(kv[0], kv[1]);
            }
            events.add(event.getString("pn") + " " + event.getString("en") + " " + event.getString("ev") + " " + cd);
        }
        return events;
    }
}
