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

/**
 * Holds the spam policy read from the AASApolicy files: the target-device flag, expiry state, scam
 * target and keyword lists, and the similar-letter map. It also looks up the spam number and URL
 * tables.
 */
public final class MaliciousDataStore extends MessageChecker {
    public SpamPolicyDbController executor;
    public SearchQuery policyCache;
    public ScpmManager policyParser;
    public final ArrayList targetList = new ArrayList();
    public final ArrayList keywordList = new ArrayList();
    public final HashMap similarLetters = new HashMap();
    public boolean targetDevice = false;
    public boolean policyExpired = false;
    public String targetModel = "mid";

    public final void loadPolicy() {
        boolean policyRecent;
        SpamPolicyDbController spamPolicyDbController = this.executor;
        spamPolicyDbController.executor.execute(new DispatchTask(1, spamPolicyDbController));
        // The config parser only ever sets targetDevice to true, so both fields are reset before
        // each parse. Otherwise a device would stay a target after the policy drops it.
        this.targetDevice = false;
        this.targetModel = "mid";
        String[] section = {""};
        MessageChecker.parseXmlFile("/data/system/.aasa/AASApolicy/ASKS_SPAM_CONFIG.xml", new XmlPolicyParser(this, section, 0));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        // Field 5 is Calendar.DATE, so this is the date 60 days ago, formatted as an eight-digit
        // yyyyMMdd number.
        calendar.add(5, -60);
        String format = simpleDateFormat.format(calendar.getTime());
        try {
            SearchQuery searchQuery = this.policyCache;
            int fetchCount = searchQuery.fetchCount();
            // The policy version is compared as a yyyyMMdd number. Numeric order matches date
            // order for that format. A version of zero or less, or one older than 60 days, counts
            // as expired.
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
        // Counts as a sub user only when the uid is not exactly 1000 but uid % 10000 is 1000. The
        // value is only logged.
        if (Process.myUid() == 1000 || Process.myUid() % 10000 != 1000) {
            subUser = false;
        }
        sb.append(subUser);
        AasaLogger.info("AASA-SPM", sb.toString());
        AasaLogger.info("AASA-SPM", "Policy has been expired ? " + this.policyExpired);
        AasaLogger.info("AASA-SPM", "This is target device ? " + this.targetDevice);
        ArrayList targets = this.targetList;
        // Each list is emptied before its file is parsed, so an unreadable file leaves the list
        // empty rather than stale.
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
        DatabaseUtils.readLines("/data/system/.aasa/AASApolicy/SIMILAR_LETTERS.json", new ValueMapper(3, jsonBuilder));
        String json = jsonBuilder.toString();
        // The map is emptied like the lists, so with no JSON no letters from earlier loads stay.
        this.similarLetters.clear();
        if (json.isEmpty()) {
            AasaLogger.error("AASA-SPM", "no similar letters exist");
            return;
        }
        try {
            JSONArray jSONArray = new JSONObject(json).getJSONArray("letters");
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String letter = jSONObject.getString("letter");
                String similar = jSONObject.getString("similar");
                this.similarLetters.put(letter, similar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The table holds SHA-1 hex digests, so the number is hashed before lookup. Returns the first
     * matching row, or null when there is none.
     */
    public final SpamNumberInfo findSpamNumber(String number) {
        SpamNumberInfo spamNumberInfo;
        SendLogTask sendLogTask = this.executor.spamNumberDao;
        String sha1Hex = StringCodec.sha1Hex(number);
        SqlQuery acquire = SqlQuery.acquire(1, "SELECT * FROM spamnumberinfo WHERE value = ?");
        if (sha1Hex == null) {
            // A null hash binds SQL NULL, and "value = NULL" never matches, so the result is null.
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, sha1Hex);
        }
        RoomDatabase database = (RoomDatabase) sendLogTask.logInfo;
        database.checkThread();
        Cursor query = database.query(acquire, null);
        try {
            int columnIndexOrThrow = DatabaseUtils.getColumnIndexOrThrow(query, "baseVersion");
            int columnIndexOrThrow2 = DatabaseUtils.getColumnIndexOrThrow(query, "deltaVersion");
            int columnIndexOrThrow3 = DatabaseUtils.getColumnIndexOrThrow(query, "extra1");
            int columnIndexOrThrow4 = DatabaseUtils.getColumnIndexOrThrow(query, "extra2");
            int columnIndexOrThrow5 = DatabaseUtils.getColumnIndexOrThrow(query, "pid");
            int columnIndexOrThrow6 = DatabaseUtils.getColumnIndexOrThrow(query, "value");
            int columnIndexOrThrow7 = DatabaseUtils.getColumnIndexOrThrow(query, "isLogOnly");
            if (query.moveToFirst()) {
                SpamNumberInfo found = new SpamNumberInfo(query.getInt(columnIndexOrThrow), query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5), query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6), query.getInt(columnIndexOrThrow7) != 0);
                found.deltaVersion = query.getInt(columnIndexOrThrow2);
                found.extra1 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                found.extra2 = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                spamNumberInfo = found;
            } else {
                spamNumberInfo = null;
            }
            return spamNumberInfo;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Reads the whole URL table into memory and returns the first entry, in table order, that
     * ContainsFilter keeps, or null.
     */
    public final SpamInfo findSpamUrl(String url) {
        SpamDatabaseHolder spamDatabaseHolder = this.executor.spamUrlDao;
        SqlQuery acquire = SqlQuery.acquire(0, "SELECT * FROM SpamUrlInfo");
        RoomDatabase database = (RoomDatabase) spamDatabaseHolder.cache;
        database.checkThread();
        Cursor query = database.query(acquire, null);
        try {
            int columnIndexOrThrow = DatabaseUtils.getColumnIndexOrThrow(query, "baseVersion");
            int columnIndexOrThrow2 = DatabaseUtils.getColumnIndexOrThrow(query, "deltaVersion");
            int columnIndexOrThrow3 = DatabaseUtils.getColumnIndexOrThrow(query, "extra1");
            int columnIndexOrThrow4 = DatabaseUtils.getColumnIndexOrThrow(query, "extra2");
            int columnIndexOrThrow5 = DatabaseUtils.getColumnIndexOrThrow(query, "pid");
            int columnIndexOrThrow6 = DatabaseUtils.getColumnIndexOrThrow(query, "value");
            int columnIndexOrThrow7 = DatabaseUtils.getColumnIndexOrThrow(query, "isLogOnly");
            ArrayList entries = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                SpamUrlEntry spamUrlEntry = new SpamUrlEntry(query.getInt(columnIndexOrThrow), query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5), query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6), query.getInt(columnIndexOrThrow7) != 0);
                spamUrlEntry.deltaVersion = query.getInt(columnIndexOrThrow2);
                spamUrlEntry.extra1 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                spamUrlEntry.extra2 = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                entries.add(spamUrlEntry);
            }
            List list = (List) entries.stream().filter(new ContainsFilter(url, 0)).collect(Collectors.toList());
            return list.isEmpty() ? null : (SpamInfo) list.get(0);
        } finally {
            query.close();
            acquire.release();
        }
    }

    public final void reportDeviceStatus() {
        // Only target devices report their policy version.
        if (!BuildInfo.isTargetDevice()) {
            return;
        }
        String versionText = String.valueOf(this.policyCache.fetchCount());
        long version = this.policyCache.fetchCount();
        AnalyticsEvent statusEvent = new AnalyticsEvent();
        statusEvent.packageName = "CHECK_DEVICE_STATUS";
        statusEvent.eventId = "POLICY_VERSION";
        Long boxedVersion = Long.valueOf(version);
        statusEvent.value = boxedVersion;
        statusEvent.setDetail(versionText, true, "0", null);
        SALogUtils.sendLog(statusEvent);
    }

    @Subscribe
    public void onBootCompleted(BootCompletedEvent bootCompletedEvent) {
        AasaLogger.info("AASA-SPM", "onBootCompleted");
        this.policyParser.registerScpm();
        reportDeviceStatus();
    }

    @Subscribe
    public void onPolicyUpdated(PolicyUpdatedEvent policyUpdatedEvent) {
        AasaLogger.info("AASA-SPM", "onPolicyUpdated");
        // Only a "RUFS" update checks the version first; every update then reloads the policy.
        if ("RUFS".equals(policyUpdatedEvent.version)) {
            PolicyValidator.checkPolicyVersion(policyUpdatedEvent.context, this.policyCache);
        }
        loadPolicy();
    }

    @Override // analytics.MessageChecker
    public final String getLogTag() {
        return "SpamPolicyManager";
    }
}
