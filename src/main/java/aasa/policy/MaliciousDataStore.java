/*
 * Loads the spam and scam policy from files in the AASA policy directory into memory, and looks up
 * spam numbers and URLs in the policy database. loadPolicy queues a task on the controller's
 * executor and resets the device flags. It then parses the config XML with XmlPolicyParser kind 0,
 * which writes targetDevice and targetModel back through a shared one-element section array. Next
 * it checks the cached policy version against a cutoff 60 days back, then rebuilds the target
 * list, the keyword list and the similar-letter map. Event-bus handlers for boot and policy
 * updates drive registration, status reporting and reloads.
 */
package aasa.policy;

import android.database.Cursor;
import android.os.Process;

import analytics.MessageChecker;
import analytics.core.DatabaseUtils;
import app.revoke.XmlListParser;
import schema.AnalyticsEvent;
import welrolin.ValueMapper;
import device.helper.BuildInfo;
import samsung.analytics.helper.StringCodec;
import event.BootCompletedEvent;
import event.PolicyUpdatedEvent;
import com.google.common.eventbus.Subscribe;
import log.AasaLogger;
import logging.SALogUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import search.SearchQuery;
import spam.data.SendLogTask;
import spam.data.SpamDatabaseHolder;
import spam.data.SpamNumberInfo;
import spam.data.SpamUrlEntry;
import spam.model.SpamInfo;
import database.RoomDatabase;
import database.SqlQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public final class MaliciousDataStore extends MessageChecker {
    /**
     * Provides the executor used by loadPolicy and the spamNumberDao and spamUrlDao whose
     * databases the two lookups query.
     */
    public SpamPolicyDbController spamPolicyController;
    public SearchQuery policyCache;
    public ScpmManager scpmManager;
    /**
     * Filled from ASKS_SCAM_TARGET_LIST.xml and cleared first on each loadPolicy, so a missing or
     * empty file leaves it empty.
     */
    public final ArrayList targetList = new ArrayList();
    public final ArrayList keywordList = new ArrayList();
    /**
     * Maps each "letter" to its "similar" string from SIMILAR_LETTERS.json; a repeated letter
     * keeps the last value read.
     */
    public final HashMap similarLetters = new HashMap();
    /**
     * Only XmlPolicyParser sets this true, during the config parse; loadPolicy resets it to false
     * first.
     */
    public boolean targetDevice = false;
    /**
     * True when the cached policy version is not a positive yyyyMMdd number at least as recent as
     * 60 days before now.
     */
    public boolean policyExpired = false;
    /**
     * Default kept unless the config has a value under a section named "SA".
     */
    public String targetModel = "mid";

    public final void loadPolicy() {
        boolean policyRecent;
        SpamPolicyDbController spamPolicyDbController = this.spamPolicyController;
        // The dispatched task runs on the controller's executor, and this method does not wait for
        // it.
        spamPolicyDbController.executor.execute(new DispatchTask(1, spamPolicyDbController));
        // Both flags are reset before parsing, so a config without the matching sections gives the
        // defaults, not leftovers from an earlier load.
        this.targetDevice = false;
        this.targetModel = "mid";
        // The parser callback runs once per element, so this array carries the current <config>
        // name from one call to the next.
        String[] section = {""};
        MessageChecker.parseXmlFile("/data/system/.aasa/AASApolicy/ASKS_SPAM_CONFIG.xml", new XmlPolicyParser(this, section, 0));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        // Field 5 is Calendar.DATE, so this moves the calendar back 60 days; the formatted date
        // then parses as an 8-digit yyyyMMdd number.
        calendar.add(5, -60);
        String format = simpleDateFormat.format(calendar.getTime());
        try {
            SearchQuery searchQuery = this.policyCache;
            int fetchCount = searchQuery.fetchCount();
            // The cached count is read as a yyyyMMdd version, and a version of zero or below
            // always counts as expired.
            if (fetchCount <= 0 || fetchCount < Integer.parseInt(format)) {
                policyRecent = false;
            } else {
                policyRecent = true;
            }
        } catch (NumberFormatException unused) {
            policyRecent = false;
        }
        this.policyExpired = !policyRecent;
        StringBuilder sb = new StringBuilder("isSubUser ? ");
        boolean subUser = true;
        // Only logged: uid 1000 gives false and uid 11000 gives true, because 11000 % 10000 is
        // 1000.
        if (Process.myUid() == Process.SYSTEM_UID || Process.myUid() % 10000 != Process.SYSTEM_UID) {
            subUser = false;
        }
        sb.append(subUser);
        AasaLogger.info("AASA-SPM", sb.toString());
        AasaLogger.info("AASA-SPM", "Policy has been expired ? " + this.policyExpired);
        AasaLogger.info("AASA-SPM", "This is target device ? " + this.targetDevice);
        ArrayList targets = this.targetList;
        // Each list is cleared and then refilled from a fresh parse list; XmlListParser gets kind
        // 2 for targets and 1 for keywords.
        targets.clear();
        ArrayList parsedTargets = new ArrayList();
        MessageChecker.parseXmlFile("/data/system/.aasa/AASApolicy/ASKS_SCAM_TARGET_LIST.xml", new XmlListParser(parsedTargets, 2));
        targets.addAll(parsedTargets);
        ArrayList keywords = this.keywordList;
        keywords.clear();
        ArrayList parsedKeywords = new ArrayList();
        MessageChecker.parseXmlFile("/data/system/.aasa/AASApolicy/ASKS_SCAM_KEYWORD_LIST.xml", new XmlListParser(parsedKeywords, 1));
        keywords.addAll(parsedKeywords);
        StringBuilder jsonBuilder = new StringBuilder();
        // The JSON text is taken from jsonBuilder after readLines, and an empty result is treated
        // as having no letters.
        DatabaseUtils.readLines("/data/system/.aasa/AASApolicy/SIMILAR_LETTERS.json", new ValueMapper(3, jsonBuilder));
        String json = jsonBuilder.toString();
        // The map is emptied like the lists, so with no JSON no letters from earlier loads stay.
        this.similarLetters.clear();
        if (json.isEmpty()) {
            AasaLogger.error("AASA-SPM", "no similar letters exist");
            return;
        }
        try {
            // Expects {"letters":[{"letter":..,"similar":..}]}; if an entry fails, the catch keeps
            // the entries already put and skips the rest.
            JSONArray letters = new JSONObject(json).getJSONArray("letters");
            for (int i = 0; i < letters.length(); i++) {
                JSONObject entry = letters.getJSONObject(i);
                String letter = entry.getString("letter");
                String similar = entry.getString("similar");
                this.similarLetters.put(letter, similar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first spamnumberinfo row whose value equals StringCodec.sha1Hex(number), or null
     * when no row matches.
     */
    public final SpamNumberInfo findSpamNumber(String number) {
        SpamNumberInfo result;
        SendLogTask spamNumberDao = this.spamPolicyController.spamNumberDao;
        String hashedNumber = StringCodec.sha1Hex(number);
        SqlQuery query = SqlQuery.acquire(1, "SELECT * FROM spamnumberinfo WHERE value = ?");
        if (hashedNumber == null) {
            // In SQL, "value = NULL" is never true, so a null code finds no row and the method
            // returns null.
            query.bindNull(1);
        } else {
            query.bindString(1, hashedNumber);
        }
        RoomDatabase database = (RoomDatabase) spamNumberDao.logInfo;
        database.checkThread();
        Cursor cursor = database.query(query, null);
        try {
            int baseVersionIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "baseVersion");
            int deltaVersionIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "deltaVersion");
            int extra1Index = DatabaseUtils.getColumnIndexOrThrow(cursor, "extra1");
            int extra2Index = DatabaseUtils.getColumnIndexOrThrow(cursor, "extra2");
            int pidIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "pid");
            int valueIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "value");
            int isLogOnlyIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "isLogOnly");
            if (cursor.moveToFirst()) {
                // isLogOnly is stored as an integer, and any nonzero value means true.
                SpamNumberInfo found = new SpamNumberInfo(cursor.getInt(baseVersionIndex), cursor.isNull(pidIndex) ? null : cursor.getString(pidIndex), cursor.isNull(valueIndex) ? null : cursor.getString(valueIndex), cursor.getInt(isLogOnlyIndex) != 0);
                found.deltaVersion = cursor.getInt(deltaVersionIndex);
                found.extra1 = cursor.isNull(extra1Index) ? null : cursor.getString(extra1Index);
                found.extra2 = cursor.isNull(extra2Index) ? null : cursor.getString(extra2Index);
                result = found;
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Reads every SpamUrlInfo row with no WHERE clause, keeps those that pass ContainsFilter(url,
     * 0), and returns the first in cursor order, or null when none pass. The cost grows with the
     * table size.
     */
    public final SpamInfo findSpamUrl(String url) {
        SpamDatabaseHolder spamUrlDao = this.spamPolicyController.spamUrlDao;
        SqlQuery query = SqlQuery.acquire(0, "SELECT * FROM SpamUrlInfo");
        RoomDatabase database = (RoomDatabase) spamUrlDao.cache;
        database.checkThread();
        Cursor cursor = database.query(query, null);
        try {
            int baseVersionIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "baseVersion");
            int deltaVersionIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "deltaVersion");
            int extra1Index = DatabaseUtils.getColumnIndexOrThrow(cursor, "extra1");
            int extra2Index = DatabaseUtils.getColumnIndexOrThrow(cursor, "extra2");
            int pidIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "pid");
            int valueIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "value");
            int isLogOnlyIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "isLogOnly");
            // Sized from the row count, so the list does not need to grow while rows are added.
            ArrayList entries = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                SpamUrlEntry spamUrlEntry = new SpamUrlEntry(cursor.getInt(baseVersionIndex), cursor.isNull(pidIndex) ? null : cursor.getString(pidIndex), cursor.isNull(valueIndex) ? null : cursor.getString(valueIndex), cursor.getInt(isLogOnlyIndex) != 0);
                spamUrlEntry.deltaVersion = cursor.getInt(deltaVersionIndex);
                spamUrlEntry.extra1 = cursor.isNull(extra1Index) ? null : cursor.getString(extra1Index);
                spamUrlEntry.extra2 = cursor.isNull(extra2Index) ? null : cursor.getString(extra2Index);
                entries.add(spamUrlEntry);
            }
            List matches = (List) entries.stream().filter(new ContainsFilter(url, 0)).collect(Collectors.toList());
            return matches.isEmpty() ? null : (SpamInfo) matches.get(0);
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Sends the cached policy version as a POLICY_VERSION analytics event, only when BuildInfo
     * reports a target device.
     */
    public final void reportDeviceStatus() {
        if (!BuildInfo.isTargetDevice()) {
            return;
        }
        // fetchCount is read twice: once for the detail text and once for the numeric event value.
        String versionText = String.valueOf(this.policyCache.fetchCount());
        long version = this.policyCache.fetchCount();
        AnalyticsEvent statusEvent = new AnalyticsEvent();
        statusEvent.packageName = "CHECK_DEVICE_STATUS";
        statusEvent.eventId = "POLICY_VERSION";
        statusEvent.value = version;
        statusEvent.setDetail(versionText, true, "0", null);
        SALogUtils.sendLog(statusEvent);
    }

    @Subscribe
    public void onBootCompleted(BootCompletedEvent event) {
        // Registers SCPM and reports status on boot; the policy is not reloaded here.
        AasaLogger.info("AASA-SPM", "onBootCompleted");
        this.scpmManager.registerScpm();
        reportDeviceStatus();
    }

    @Subscribe
    public void onPolicyUpdated(PolicyUpdatedEvent event) {
        AasaLogger.info("AASA-SPM", "onPolicyUpdated");
        // checkPolicyVersion runs first only for a "RUFS" update, and every update ends in a full
        // reload.
        if ("RUFS".equals(event.version)) {
            PolicyValidator.checkPolicyVersion(event.context, this.policyCache);
        }
        loadPolicy();
    }

    @Override // analytics.MessageChecker
    public final String getLogTag() {
        return "SpamPolicyManager";
    }
}
