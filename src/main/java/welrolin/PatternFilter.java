/*
 * Function holding three behaviours chosen by kind. Kinds 0 and 1 parse one stored line into a
 * BlockedMessageRequest and both return FALSE. Kind 0 collects requests whose number or content is
 * in a key list. Kind 1 rebuilds text without the lines that match a given request. Any other kind
 * tests a message against a keyword list, logs an analytics event and returns the text only on a
 * match.
 */
package welrolin;

import aasa.policy.MaliciousDataStore;
import app.malicious.KeywordMessageChecker;
import app.malicious.MessageInfo;
import schema.AnalyticsEvent;

import analytics.MessageChecker;

import logging.SALogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

public final class PatternFilter implements Function {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final Object collector;

    public PatternFilter(Object owner, Object target, Object collector, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.collector = collector;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        String key;
        String text = (String) obj;
        switch (this.kind) {
            case 0:
                ((BlockedContentStore) this.owner).getClass();
                BlockedMessageRequest request = BlockedContentStore.parse(text);
                if (request != null) {
                    List keys = (List) this.target;
                    // Requests of kind 0 are matched by number; all other kinds are matched by
                    // content.
                    if (request.kind == 0) {
                        key = request.number;
                    } else {
                        key = request.content;
                    }
                    // Example: with keys ["123"], a parsed number request for "123" is added to
                    // the collector. A line that fails to parse is skipped.
                    if (keys.contains(key)) {
                        ((List) this.collector).add(request);
                    }
                }
                return Boolean.FALSE;
            case 1:
                ((BlockedContentStore) this.owner).getClass();
                BlockedMessageRequest lineRequest = BlockedContentStore.parse(text);
                if (lineRequest != null) {
                    BlockedMessageRequest revoked = (BlockedMessageRequest) this.target;
                    boolean matches;
                    if (lineRequest.kind == 0) {
                        // The revoked request's kind is not compared; a line is matched by the
                        // field that its own kind selects.
                        matches = lineRequest.number.equals(revoked.number);
                    } else {
                        matches = lineRequest.content.equals(revoked.content);
                    }
                    // Keep every line that does not match the request
                    if (!matches) {
                        ((StringBuilder) this.collector).append(text).append("\n");
                    }
                }
                return Boolean.FALSE;
            default:
                KeywordMessageChecker keywordMessageChecker = (KeywordMessageChecker) this.owner;
                keywordMessageChecker.getClass();
                MessageInfo messageInfo = (MessageInfo) this.collector;
                String content = messageInfo.content;
                MaliciousDataStore maliciousDataStore = (MaliciousDataStore) keywordMessageChecker.delegate;
                // The keyword list is copied before iterating. The first keyword, in list order,
                // that the message content contains becomes key.
                Iterator it = new ArrayList(maliciousDataStore.keywordList).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        key = null;
                        break;
                    }
                    String keyword = (String) it.next();
                    if (content.contains(keyword)) {
                        key = keyword;
                        break;
                    }
                }
                // The event is logged on every call, hit or not, with the matched keyword or null.
                AnalyticsEvent event = MessageChecker.createEvent("COLLECT_ROMANCE_SCAM", messageInfo.safeSender, "BASE_PATTERN");
                event.setData(text, messageInfo.logFlag, (String) this.target, key, messageInfo.hasVerificationCode);
                SALogUtils.sendLog(event);
                // Returning null on no hit lets a caller drop this text; on a hit the input text
                // comes back unchanged.
                return key == null ? null : text;
        }
    }
}
