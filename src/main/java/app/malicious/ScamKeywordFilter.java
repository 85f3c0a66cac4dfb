/*
 * Runs on a text sample after a keyword pattern has matched. It logs the matched text and drops
 * the sample when that text is only the entry's own keyword. Otherwise it sends a romance-scam
 * collection analytics event built from the message info, and returns the sample.
 */
package app.malicious;

import schema.AnalyticsEvent;
import keyword.KeywordEntry;
import analytics.MessageChecker;
import log.AasaLogger;
import logging.SALogUtils;

import java.util.function.Function;
import java.util.regex.Matcher;

public final class ScamKeywordFilter implements Function {
    public final KeywordMessageChecker checker;
    public final KeywordEntry keywordEntry;
    public final MessageInfo request;
    public final Matcher matcher;

    public ScamKeywordFilter(KeywordMessageChecker keywordMessageChecker, Matcher matcher, KeywordEntry keywordEntry, MessageInfo request) {
        this.checker = keywordMessageChecker;
        this.matcher = matcher;
        this.keywordEntry = keywordEntry;
        this.request = request;
    }

    @Override
    public final Object apply(Object input) {
        String sample = (String) input;
        // The getClass call only dereferences the checker, so a null checker throws
        // NullPointerException before anything is logged.
        this.checker.getClass();
        Matcher matcher = this.matcher;
        // group() throws IllegalStateException if the matcher has no successful match yet, so the
        // caller must have run find or matches first.
        AasaLogger.info("ScamMessageChecker", "found: " + matcher.group());
        KeywordEntry keywordEntry = this.keywordEntry;
        // The comparison ignores case. With entry keyword "gift" and matched text "GIFT", null is
        // returned and no event is sent.
        if (keywordEntry.keyword.equalsIgnoreCase(matcher.group())) {
            AasaLogger.info("ScamMessageChecker", "baseKeyword should be checked together with other scam keywords [" + keywordEntry.keyword + "]");
            return null;
        }
        MessageInfo request = this.request;
        AnalyticsEvent event = MessageChecker.createEvent("COLLECT_ROMANCE_SCAM", request.safeSender, "AVOIDING_PATTERN");
        event.setData(sample, request.logFlag, keywordEntry.keyword, null, request.hasVerificationCode);
        SALogUtils.sendLog(event);
        return sample;
    }
}
