/*
 * Checks how policy files in the policy folder are imported. Four list files map to four tables in
 * the SpamMessagePolicies database and four version keys in the ASKS preferences; the FILES,
 * TABLES and KEYS arrays line up by index. The tests cover version gating, the sixty-day expiry,
 * the config's sensitivity and target-device rules, the scam lists and similar-letter map, and how
 * contents and pId elements pair up. Imports finish on the controller's executor, so reload()
 * waits there before assertions read the store or the database.
 */
package com.samsung.aasaservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemProperties;

import aasa.policy.MaliciousDataStore;
import analytics.core.DatabaseUtils;
import keyword.KeywordEntry;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import spam.model.SpamInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PolicyImportTest {
    /**
     * FILES, TABLES and KEYS are parallel: index i of each names a list file, its table and its
     * preferences version key.
     */
    private static final String[] FILES = {"ASKS_BLOCK_NUM_LIST.xml", "ASKS_BLOCK_URL_LIST.xml", "ASKS_ALLOW_SENDER_LIST.xml", "ASKS_ALLOW_KEYWORD_LIST.xml"};
    private static final String[] TABLES = {"SpamNumberInfo", "SpamUrlInfo", "AllowNumberInfo", "AllowKeywordInfo"};
    private static final String[] KEYS = {"SPAM_NUMBER_POLICY_VERSION", "SPAM_URL_POLICY_VERSION", "ALLOW_NUMBER_POLICY_VERSION", "ALLOW_KEYWORD_POLICY_VERSION"};

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void startUpImportsTheFourListsAndTheStoreFindsThem() throws Exception {
        // The number lists (indexes 0 and 2) hold SHA-1 hex of each number, while the URL and
        // keyword lists hold plain text.
        String[][] values = {{sha1("01012345678"), sha1("0212345678")}, {"bad.example", "phish.example"},
                {sha1("1588"), sha1("114")}, {"NHIS notice", "parcel"}};
        for (int i = 0; i < 4; i++) {
            // Each file gets an "a" entry that is not log-only and a "b" entry that is log-only,
            // both under the same version.
            TestHost.write(FILES[i], list(20261201, entry(values[i][0], "P" + i + "a", false) + entry(values[i][1], "P" + i + "b", true)));
        }
        TestHost.loadPolicy();
        SharedPreferences prefs = TestHost.app().getSharedPreferences("ASKS", 0);
        for (int i = 0; i < 4; i++) {
            // Each row reads pid|value|isLogOnly|baseVersion, and every row carries its file's
            // VERSION as baseVersion.
            assertEquals(TABLES[i], List.of("P" + i + "a|" + values[i][0] + "|0|20261201", "P" + i + "b|" + values[i][1] + "|1|20261201"), rows(TABLES[i]));
            assertEquals(KEYS[i], 20261201, prefs.getInt(KEYS[i], 0));
        }
        MaliciousDataStore store = DatabaseUtils.getHelper();
        // findSpamNumber takes the plain number and matches it against the stored hash; it returns
        // the log-only entry P0b too.
        assertEquals("P0b", store.findSpamNumber("0212345678").pid);
        assertNull(store.findSpamNumber("0299999999"));
        // findSpamUrl finds a listed domain inside longer text, not only as an exact value.
        assertEquals("P1a", store.findSpamUrl("go to http://bad.example/x now").pid);
        assertNull(store.findSpamUrl("nothing here"));
    }

    @Test
    public void sameOrOlderVersionImportsNothingAndNewerReplacesTheRows() throws Exception {
        TestHost.write(FILES[1], list(20261201, entry("old.example", "U1", false) + entry("old2.example", "U2", false)));
        TestHost.loadPolicy();
        // Same version with different entries, then an older version: neither import changes the
        // rows.
        TestHost.write(FILES[1], list(20261201, entry("same.example", "U1", true) + entry("same2.example", "U3", false)));
        reload();
        TestHost.write(FILES[1], list(20261130, entry("older.example", "U4", false) + entry("older2.example", "U5", false)));
        reload();
        assertEquals(List.of("U1|old.example|0|20261201", "U2|old2.example|0|20261201"), rows("SpamUrlInfo"));
        // A newer version replaces the whole table rather than merging: U1 is gone, U2 takes its
        // new value and U9 is added.
        TestHost.write(FILES[1], list(20261202, entry("new.example", "U2", true) + entry("new2.example", "U9", false)));
        reload();
        assertEquals(List.of("U2|new.example|1|20261202", "U9|new2.example|0|20261202"), rows("SpamUrlInfo"));
        assertEquals(20261202, TestHost.app().getSharedPreferences("ASKS", 0).getInt(KEYS[1], 0));
        // Stays empty because only the URL list file was ever written.
        assertEquals(List.of(), rows("SpamNumberInfo"));
    }

    @Test
    public void policyExpiresSixtyDaysAfterItsVersion() throws Exception {
        MaliciousDataStore store = DatabaseUtils.getHelper();
        TestHost.loadPolicy();
        // With no list file at all, the policy counts as expired.
        assertTrue("missing list", store.policyExpired);
        // The version is read as a yyyyMMdd date: 60 days old is still valid, 61 days old is
        // expired, and going back to 60 clears the flag. A list with no entries still sets the
        // version.
        TestHost.write(FILES[0], list(daysAgo(60), entry("a", "N1", false) + entry("b", "N2", false)));
        reload();
        assertFalse(store.policyExpired);
        TestHost.write(FILES[0], list(daysAgo(61), ""));
        reload();
        assertTrue(store.policyExpired);
        TestHost.write(FILES[0], list(daysAgo(60), ""));
        reload();
        assertFalse(store.policyExpired);
        // A dashed date does not parse as the integer version, so the policy counts as expired.
        TestHost.write(FILES[0], "<policy><VERSION value=\"2026-12-01\"/></policy>");
        reload();
        assertTrue("unreadable version", store.policyExpired);
    }

    @Test
    public void configSetsSensitivityAndTargetDevice() throws Exception {
        MaliciousDataStore store = DatabaseUtils.getHelper();
        TestHost.device(false);
        SystemProperties.set("ro.product.model", "SM-TEST");
        // The first SA value becomes targetModel ("high" over "low"). The device counts as a
        // target when its model is in target_model.
        TestHost.write("ASKS_SPAM_CONFIG.xml", config("<value name=\"high\"/><value name=\"low\"/>", "<value name=\"SM-OTHER\"/><value name=\"SM-TEST\"/>"));
        TestHost.loadPolicy();
        assertEquals("high", store.targetModel);
        assertTrue(store.targetDevice);
        TestHost.write("ASKS_SPAM_CONFIG.xml", config("<value name=\"low\"/>", "<value name=\"ALL\"/>"));
        reload();
        assertEquals("low", store.targetModel);
        assertTrue(store.targetDevice);
        TestHost.write("ASKS_SPAM_CONFIG.xml", config("", "<value name=\"SM-OTHER\"/>"));
        reload();
        // With no SA value the model falls back to "mid", and a model list without this device
        // clears targetDevice.
        assertEquals("mid", store.targetModel);
        assertFalse("dropped from the targets", store.targetDevice);
        // A non-KR country code clears targetDevice even when the model list says ALL.
        SystemProperties.set("ro.csc.countryiso_code", "US");
        TestHost.write("ASKS_SPAM_CONFIG.xml", config("<value name=\"high\"/>", "<value name=\"ALL\"/>"));
        reload();
        assertFalse("not a KR device", store.targetDevice);
        // Without the config file the defaults apply: "mid" and not a target.
        new File(TestHost.POLICY, "ASKS_SPAM_CONFIG.xml").delete();
        SystemProperties.set("ro.csc.countryiso_code", "KR");
        reload();
        assertEquals("mid", store.targetModel);
        assertFalse(store.targetDevice);
    }

    @Test
    public void scamListsAndSimilarLettersAreReadAndAMissingFileLeavesItsListEmpty() throws Exception {
        MaliciousDataStore store = DatabaseUtils.getHelper();
        TestHost.loadPolicy();
        // Before any scam file exists, the target list, keyword list and similar-letter map are
        // all empty.
        assertEquals(0, store.targetList.size() + store.keywordList.size() + store.similarLetters.size());
        TestHost.write("ASKS_SCAM_TARGET_LIST.xml", "<policy><VERSION value=\"1\"/><target english=\"bitcoin\" korean=\"비트코인\" type=\"block\"/><target english=\"gift\"/></policy>");
        TestHost.write("ASKS_SCAM_KEYWORD_LIST.xml", "<policy><VERSION value=\"1\"/><value name=\"investment\"/><value name=\"profit\"/></policy>");
        TestHost.write("SIMILAR_LETTERS.json", "{\"letters\":[\n{\"letter\":\"a\",\"similar\":\"a@4\"},\n{\"letter\":\"o\",\"similar\":\"o0\"}]}");
        reload();
        KeywordEntry first = (KeywordEntry) store.targetList.get(0);
        KeywordEntry second = (KeywordEntry) store.targetList.get(1);
        assertEquals("bitcoin|비트코인|block", first.keyword + "|" + first.alias + "|" + first.action);
        // Attributes missing from a target element come back as null.
        assertEquals("gift|null|null", second.keyword + "|" + second.alias + "|" + second.action);
        assertEquals(2, store.targetList.size());
        assertEquals(List.of("investment", "profit"), store.keywordList);
        assertEquals("a@4", store.similarLetters.get("a"));
        assertEquals("o0", store.similarLetters.get("o"));
        // Deleting the target file empties only targetList on reload; the keyword list is kept.
        new File(TestHost.POLICY, "ASKS_SCAM_TARGET_LIST.xml").delete();
        reload();
        assertTrue(store.targetList.isEmpty());
        assertEquals(List.of("investment", "profit"), store.keywordList);
    }

    @Test
    public void entriesNeedTheirOwnContentsBeforeThePid() throws Exception {
        // Traced against the expected result: K0 comes before any contents and is dropped, and K1
        // pairs with "first". K2 has no new contents before it and is dropped. "nopid" is followed
        // by an empty pId and is dropped, K3 pairs with "second", and the trailing "last" has no
        // pId.
        TestHost.write(FILES[3], list(7, "<pId value=\"K0\"/>" + entry("first", "K1", true) + "<pId value=\"K2\"/>"
                + "<contents value=\"nopid\"/><pId/>" + entry("second", "K3", false) + "<contents value=\"last\"/>"));
        List<String> parsed = new ArrayList<>();
        // Reads the parsed entries straight from the controller's allow-keyword policy, without
        // going through the database.
        for (Object item : DatabaseUtils.getHelper().spamPolicyController.allowKeywordPolicy.fetchResults()) {
            SpamInfo info = (SpamInfo) item;
            parsed.add(info.pid + "|" + info.value + "|" + info.logOnly);
        }
        assertEquals(List.of("K1|first|true", "K3|second|false"), parsed);
        // fetchCount is the VERSION value (7), not the count of parsed entries (2).
        assertEquals(7, DatabaseUtils.getHelper().spamPolicyController.allowKeywordPolicy.fetchCount());
    }

    private static void reload() throws Exception {
        MaliciousDataStore store = DatabaseUtils.getHelper();
        store.loadPolicy();
        // Waiting on an empty task submitted after loadPolicy lets the assertions see work that
        // loadPolicy queued ahead of it on the same executor.
        store.spamPolicyController.executor.submit(() -> { }).get();
    }

    private static String list(int version, String entries) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<policy>\n<VERSION value=\"" + version + "\"/>\n" + entries + "</policy>\n";
    }

    /**
     * The type="logonly" attribute is written only for log-only entries; each contents element is
     * followed by its pId.
     */
    private static String entry(String value, String pid, boolean logOnly) {
        return "<contents " + (logOnly ? "type=\"logonly\" " : "") + "value=\"" + value + "\"/>\n<pId value=\"" + pid + "\"/>\n";
    }

    private static String config(String sa, String models) {
        return "<policy><VERSION value=\"1\"/><config name=\"SA\">" + sa + "</config><config name=\"target_model\">" + models + "</config></policy>";
    }

    /**
     * Today's date moved back by the given number of days, formatted as a yyyyMMdd integer to
     * match the VERSION format.
     */
    private static int daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()));
    }

    private static String sha1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the digest non-negative, and %040x pads with zeros to all 40 hex digits
        // that BigInteger would drop.
        return String.format("%040x", new BigInteger(1, digest));
    }

    private static List<String> rows(String table) {
        List<String> rows = new ArrayList<>();
        // Ordered by pid so that row lists compare in a stable order.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(TestHost.AASA + "/databases/SpamMessagePolicies", null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT pid, value, isLogOnly, baseVersion FROM " + table + " ORDER BY pid", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getInt(2) + "|" + cursor.getInt(3));
            }
        }
        return rows;
    }
}
