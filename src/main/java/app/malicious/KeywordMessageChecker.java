/*
 * Checks a message in one of three ways chosen by kind. Kind 0 looks for an allowed sender or
 * keyword in the allow tables, kind 1 matches data store keywords against messages from
 * international senders, and any other kind asks an on-device spam filter. The int constructor
 * gives the data store as delegate, and the Context constructor sets kind 2 with an adapter
 * wrapping the spam filter. Each branch returns a ScamRule, and findFirstMatch serves kind 1 by
 * returning a short window around the first regex match its filter accepts.
 */
package app.malicious;

import ai.AiSpamFilterAdapter;
import spam.data.ObjectHolder;
import spam.data.SpamPhoneInfo;
import spam.data.RegisterLogSenderTask;
import spam.data.SpamUrlInfo;
import welrolin.PatternFilter;
import welrolin.ValueMapper;
import checker.MessageChecker;
import samsung.analytics.helper.StringCodec;
import common.Utils;
import analytics.core.DatabaseUtils;
import database.RoomDatabase;
import database.SqlQuery;
import keyword.KeywordEntry;
import spam.model.SpamInfo;
import log.AasaLogger;
import app.scam.rule.ScamRule;
import spam.SpamCheckCallable;
import aasa.policy.MaliciousDataStore;
import aasa.policy.ContainsFilter;

import android.content.Context;
import android.database.Cursor;

import com.samsung.android.intsol.spamfilter.SpamFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The type Malicious/Scam/Allow keyword Message checker.
 */
public final class KeywordMessageChecker extends MessageChecker {
    /**
     * Selects the branch of checkMessage. Kinds 0 and 1 cast delegate to MaliciousDataStore, and
     * any other kind casts it to AiSpamFilterAdapter.
     */
    public final int kind;
    /**
     * Cast in checkMessage to the type the kind requires, so kind and delegate must be set
     * together.
     */
    public final Object delegate;

    /**
     * Instantiates a new Malicious keyword Message checker.
     */
    public KeywordMessageChecker(final int kind) {
        // Both switch arms fetch the same shared helper, so every kind built here gets the data
        // store.
        this.kind = kind;
        switch (kind) {
            case 1: {
                delegate = DatabaseUtils.getHelper();
                return;
            }
            default: {
                delegate = DatabaseUtils.getHelper();
                return;
            }
        }
    }

    /**
     * Instantiates a new Ai Malicious Message checker.
     *
     * @param context the context
     */
    public KeywordMessageChecker(final Context context) {
        // Kind 2 reaches the default branch of checkMessage, which casts delegate to this adapter;
        // the filter is built on the application context.
        this.kind = 2;
        final AiSpamFilterAdapter adapter = new AiSpamFilterAdapter(null);
        AasaLogger.info("AiSpamFilterAdapter", "initialize");
        adapter.spamFilter = new SpamFilter(context.getApplicationContext());
        this.delegate = adapter;
    }

    /**
     * Returns the text around the first match that the function accepts, or null.
     */
    public static String findFirstMatch(final String text, final Matcher matcher, final Function function) {
        // Each match gives a window from 10 chars before its start to 30 after, clipped to the
        // text. A match at 5 in 20 chars gives [0, 20), and one at 50 in 200 chars gives [40, 80).
        // The first window the function maps to a non-null value is returned, and the matcher is
        // left just past that match.
        while (matcher.find()) {
            final int start = matcher.start();
            final String sample = text.substring(Math.max(start - 10, 0), Math.min(matcher.start() + 30, text.length()));
            if (function.apply(sample) != null) {
                return sample;
            }
        }
        return null;
    }

    @Override
    public final ScamRule checkMessage(final MessageInfo message) {
        switch (kind) {
            case 0: {
                AasaLogger.warn("AllowMessageChecker", "containsMaliciousKeyword");

                // An allowed sender returns at once; otherwise the allow keyword check decides the
                // rule.
                final String sender = message.sender;
                final MaliciousDataStore store = (MaliciousDataStore) delegate;

                if (!sender.isEmpty()) {
                    // Check whether the sender is a registered number
                    AasaLogger.info("AllowMessageChecker", "checkIsAllowSender");
                    // The query compares the value column with the SHA-1 hex of the normalized
                    // sender; a null digest is bound as NULL.
                    final String number = Utils.normalizeNumber(sender);
                    final RegisterLogSenderTask numberDao = store.spamPolicyController.allowNumberDao;
                    final String hashedNumber = StringCodec.sha1Hex(number);
                    final SqlQuery query = SqlQuery.acquire(1, "SELECT * FROM AllowNumberInfo WHERE value = ?");
                    if (hashedNumber == null) {
                        query.bindNull(1);
                    } else {
                        query.bindString(1, hashedNumber);
                    }
                    final RoomDatabase database = (RoomDatabase) numberDao.database;
                    // checkThread runs before the query, and only the first row is read. The
                    // finally block closes the cursor and releases the query even when a column
                    // lookup throws.
                    database.checkThread();
                    final Cursor cursor = database.query(query, null);
                    SpamUrlInfo allowNumber;
                    try {
                        final int baseVersionIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "baseVersion");
                        final int deltaVersionIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "deltaVersion");
                        final int extra1Index = DatabaseUtils.getColumnIndexOrThrow(cursor, "extra1");
                        final int extra2Index = DatabaseUtils.getColumnIndexOrThrow(cursor, "extra2");
                        final int pidIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "pid");
                        final int valueIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "value");
                        final int isLogOnlyIndex = DatabaseUtils.getColumnIndexOrThrow(cursor, "isLogOnly");
                        if (cursor.moveToFirst()) {
                            final int baseVersion = cursor.getInt(baseVersionIndex);
                            final String pid = cursor.isNull(pidIndex) ? null : cursor.getString(pidIndex);
                            final String value = cursor.isNull(valueIndex) ? null : cursor.getString(valueIndex);
                            final boolean logOnly = cursor.getInt(isLogOnlyIndex) != 0;
                            allowNumber = new SpamUrlInfo(baseVersion, pid, value, logOnly);
                            allowNumber.deltaVersion = cursor.getInt(deltaVersionIndex);
                            allowNumber.extra1 = cursor.isNull(extra1Index) ? null : cursor.getString(extra1Index);
                            allowNumber.extra2 = cursor.isNull(extra2Index) ? null : cursor.getString(extra2Index);
                        } else {
                            allowNumber = null;
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }

                    final String pid;
                    final int verdict;
                    // A found row gives 1 in all three type fields, with its pid as data, and is
                    // returned. No row gives an all-zero rule, which is dropped in favour of the
                    // keyword check.
                    if (allowNumber != null) {
                        pid = allowNumber.pid;
                        verdict = 1;
                    } else {
                        pid = "";
                        verdict = 0;
                    }
                    final ScamRule allowNumberRule = new ScamRule();
                    allowNumberRule.messageType = verdict;
                    allowNumberRule.maliciousType = verdict;
                    allowNumberRule.solutionType = verdict;
                    allowNumberRule.data = pid;
                    allowNumberRule.strict = true;
                    if (verdict == 1) {
                        return allowNumberRule;
                    }
                }

                // Check whether the content contains registered keywords
                AasaLogger.info("AllowMessageChecker", "checkContainsAllowKeyword");
                // Every allow keyword row is loaded on each call, then filtered by ContainsFilter
                // against the content, and the first match is used.
                final ObjectHolder keywordDao = store.spamPolicyController.allowKeywordDao;
                final SqlQuery keywordQuery = SqlQuery.acquire(0, "SELECT * FROM AllowKeywordInfo");
                final RoomDatabase keywordDatabase = (RoomDatabase) keywordDao.value;
                keywordDatabase.checkThread();
                final Cursor keywordCursor = keywordDatabase.query(keywordQuery, null);
                final List<SpamPhoneInfo> allowKeywords;
                try {
                    final int baseVersionIndex = DatabaseUtils.getColumnIndexOrThrow(keywordCursor, "baseVersion");
                    final int deltaVersionIndex = DatabaseUtils.getColumnIndexOrThrow(keywordCursor, "deltaVersion");
                    final int extra1Index = DatabaseUtils.getColumnIndexOrThrow(keywordCursor, "extra1");
                    final int extra2Index = DatabaseUtils.getColumnIndexOrThrow(keywordCursor, "extra2");
                    final int pidIndex = DatabaseUtils.getColumnIndexOrThrow(keywordCursor, "pid");
                    final int valueIndex = DatabaseUtils.getColumnIndexOrThrow(keywordCursor, "value");
                    final int isLogOnlyIndex = DatabaseUtils.getColumnIndexOrThrow(keywordCursor, "isLogOnly");
                    allowKeywords = new ArrayList<>(keywordCursor.getCount());
                    while (keywordCursor.moveToNext()) {
                        final int baseVersion = keywordCursor.getInt(baseVersionIndex);
                        final String pid = keywordCursor.isNull(pidIndex) ? null : keywordCursor.getString(pidIndex);
                        final String value = keywordCursor.isNull(valueIndex) ? null : keywordCursor.getString(valueIndex);
                        final boolean logOnly = keywordCursor.getInt(isLogOnlyIndex) != 0;
                        final SpamPhoneInfo allowKeyword = new SpamPhoneInfo(baseVersion, pid, value, logOnly);
                        allowKeyword.deltaVersion = keywordCursor.getInt(deltaVersionIndex);
                        allowKeyword.extra1 = keywordCursor.isNull(extra1Index) ? null : keywordCursor.getString(extra1Index);
                        allowKeyword.extra2 = keywordCursor.isNull(extra2Index) ? null : keywordCursor.getString(extra2Index);
                        allowKeywords.add(allowKeyword);
                    }
                } finally {
                    keywordCursor.close();
                    keywordQuery.release();
                }

                final List matched = (List) allowKeywords.stream()
                        .filter(new ContainsFilter(message.content, 1))
                        .collect(Collectors.toList());
                final SpamInfo keywordEntry = matched.isEmpty() ? null : (SpamInfo) matched.get(0);

                final ScamRule rule = new ScamRule();
                // A keyword hit yields message type 1, malicious type 2 and solution type 1, with
                // the keyword's pid as data; no hit yields zeros and empty data.
                if (keywordEntry != null) {
                    rule.messageType = 1;
                    rule.maliciousType = 2;
                    rule.solutionType = 1;
                    rule.data = keywordEntry.pid;
                } else {
                    rule.messageType = 0;
                    rule.maliciousType = 0;
                    rule.solutionType = 0;
                    rule.data = "";
                }
                rule.strict = true;
                return rule;
            }
            case 1: {
                AasaLogger.info("ScamMessageChecker", "containsMaliciousKeyword");
                // Only international senders are checked; every other sender gets the all-zero
                // rule below.
                if (Utils.isInternationalNumber(message.sender)) {
                    int messageType = 0;
                    int maliciousType = 0;
                    int solutionType = 0;
                    String data = "";

                    final MaliciousDataStore store = (MaliciousDataStore) delegate;
                    // The target list is copied into a new ArrayList, so the loop works on a
                    // snapshot of the store's list.
                    final List<KeywordEntry> keywords = new ArrayList<>(store.targetList);
                    for (KeywordEntry keyword : keywords) {
                        // Each keyword char is turned into a string, mapped by ValueMapper, and
                        // joined with an optional single whitespace or non-word separator. The
                        // result sits inside lookarounds that forbid a letter or slash before it
                        // and a letter after it. For a three-char keyword the pattern is the
                        // prefix, the first mapped piece, a separator slot, the second, another
                        // slot, the third and the suffix, matched case-insensitively.
                        Pattern pattern = Pattern.compile((String) keyword.keyword.chars()
                                .mapToObj(new CharToString())
                                .map(new ValueMapper(1, store))
                                .collect(Collectors.joining("[\\s\\W]?", "(?<![a-zA-Z/])", "(?![a-zA-Z])")), Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(message.content);
                        String sample = findFirstMatch(message.content, matcher,
                                new ScamKeywordFilter(this, matcher, keyword, message));
                        // If the pattern finds nothing its filter accepts, the keyword and then
                        // its alias are tried as case-insensitive whole-word regexes, stopping at
                        // the first accepted window.
                        if (sample == null) {
                            final List<String> words = Arrays.asList(keyword.keyword, keyword.alias);
                            for (String word : words) {
                                if ((sample = findFirstMatch(message.content, Pattern.compile("\\b" + word + "\\b",
                                        Pattern.CASE_INSENSITIVE).matcher(message.content),
                                        new PatternFilter(this, word, message, 2))) != null) {
                                    break;
                                }
                            }
                        }
                        // A match counts only for keywords whose action is "block", ignoring case.
                        // The first such keyword ends the loop and its window becomes the data;
                        // matches under other actions are passed over.
                        if (sample != null && keyword.action.equalsIgnoreCase("block")) {
                            messageType = -1;
                            maliciousType = 2;
                            solutionType = 1;
                            data = sample;
                            break;
                        }
                    }
                    ScamRule rule = new ScamRule();
                    rule.messageType = messageType;
                    rule.maliciousType = maliciousType;
                    rule.solutionType = solutionType;
                    rule.data = data;
                    rule.strict = true;
                    return rule;
                }
                ScamRule rule = new ScamRule();
                rule.messageType = 0;
                rule.maliciousType = 0;
                rule.solutionType = 0;
                rule.data = "";
                rule.strict = true;
                return rule;
            }
            default: {
                // Any kind other than 0 and 1 lands here, including kind 2 from the Context
                // constructor.
                AasaLogger.warn("AIMaliciousMessageChecker", "containsMaliciousKeyword");
                final AiSpamFilterAdapter adapter = (AiSpamFilterAdapter) delegate;
                final SpamFilter spamFilter = (SpamFilter) adapter.spamFilter;

                final boolean isSpam;
                // A missing filter counts as not spam. Otherwise the check runs through
                // Utils.runSafely with false as its fallback, so a failing check also counts as
                // not spam.
                if (spamFilter == null) {
                    AasaLogger.error("AiSpamFilterAdapter", "spamFilter is null");
                    isSpam = false;
                } else {
                    isSpam = (Boolean) Utils.runSafely(
                            new SpamCheckCallable(adapter, message.content),
                            "isSpamMessage",
                            Boolean.FALSE);
                }

                final int messageType;
                final int maliciousType;
                final int solutionType;

                // Spam gives solution type 2, where the keyword detections in this file use 1.
                if (isSpam) {
                    messageType = -1;
                    maliciousType = 2;
                    solutionType = 2;
                } else {
                    messageType = 0;
                    maliciousType = 0;
                    solutionType = 0;
                }

                final String data = "";

                final MaliciousDataStore store = DatabaseUtils.getHelper();
                // strict needs a targeted device and a safeSender of zero or less. Unlike the
                // default checker, it does not test policy expiry, and the verdict fields are kept
                // either way.
                final boolean strict = store.targetDevice && !(message.safeSender > 0);
                if (!strict) {
                    AasaLogger.warn("AIMaliciousMessageChecker", "not supported or safe sender");
                }

                final ScamRule rule = new ScamRule();
                rule.messageType = messageType;
                rule.maliciousType = maliciousType;
                rule.solutionType = solutionType;
                rule.data = data;
                rule.strict = strict;

                AasaLogger.info("AIMaliciousMessageChecker", rule.toString());
                return rule;
            }
        }
    }
}
