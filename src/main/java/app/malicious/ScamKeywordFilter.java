package app.malicious;

import app.schema.SchemaEvent;
import keyword.KeywordEntry;
import checker.MessageChecker;
import log.AasaLogger;
import event.EventDispatcher;

import java.util.function.Function;
import java.util.regex.Matcher;

/**
 * Logs and drops a match that equals the entry's base keyword, returning null. Any other match
 * raises a COLLECT_ROMANCE_SCAM event for the input string and returns that string.
 */
public final class ScamKeywordFilter implements Function {
    public final KeywordMessageChecker checker;
    public final KeywordEntry keywordEntry;
    public final ScamCheckRequest request;
    public final Matcher matcher;

    public ScamKeywordFilter(KeywordMessageChecker keywordMessageChecker, Matcher matcher, KeywordEntry keywordEntry, ScamCheckRequest scamCheckRequest) {
        this.checker = keywordMessageChecker;
        this.matcher = matcher;
        this.keywordEntry = keywordEntry;
        this.request = scamCheckRequest;
    }

    @Override
    public final Object apply(Object obj) {
        String str = (String) obj;
        // This also throws NullPointerException when no checker was supplied, before any logging.
        this.checker.getClass();
        Matcher matcher = this.matcher;
        AasaLogger.info("ScamMessageChecker", "found: " + matcher.group());
        KeywordEntry keywordEntry = this.keywordEntry;
        // The base keyword alone is not enough to report. It is compared without regard to case.
        if (keywordEntry.baseKeyword.equalsIgnoreCase(matcher.group())) {
            AasaLogger.info("ScamMessageChecker", "baseKeyword should be checked together with other scam keywords [" + keywordEntry.baseKeyword + "]");
            return null;
        }
        ScamCheckRequest scamCheckRequest = this.request;
        SchemaEvent event = MessageChecker.createEvent("COLLECT_ROMANCE_SCAM", scamCheckRequest.solutionType, "AVOIDING_PATTERN");
        boolean strict = scamCheckRequest.strict;
        event.setScamDetail(str, scamCheckRequest.data, keywordEntry.baseKeyword, null, strict);
        EventDispatcher.dispatch(event);
        return str;
    }
}
