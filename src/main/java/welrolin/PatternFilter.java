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

/**
 * Kind 0 collects parsed requests whose key is in a list. Kind 1 rebuilds text without the lines
 * matching one request. Other kinds scan for a romance keyword.
 */
public final class PatternFilter implements Function {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final Object collector;

    public PatternFilter(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.owner = obj;
        this.target = obj2;
        this.collector = obj3;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        String str;
        int i = this.kind;
        String str2 = (String) obj;
        switch (i) {
            case 0:
                ((BlockedContentStore) this.owner).getClass();
                BlockedMessageRequest parse = BlockedContentStore.parse(str2);
                // Lines that cannot be parsed are dropped from both the collected list and the
                // rebuilt text.
                if (parse != null) {
                    int i2 = parse.kind;
                    List list = (List) this.target;
                    // Kind 0 requests match on number, and other kinds match on content.
                    if (i2 == 0) {
                        str = parse.number;
                    } else {
                        str = parse.content;
                    }
                    if (list.contains(str)) {
                        ((List) this.collector).add(parse);
                    }
                }
                return Boolean.FALSE;
            case 1:
                ((BlockedContentStore) this.owner).getClass();
                BlockedMessageRequest parse2 = BlockedContentStore.parse(str2);
                if (parse2 != null) {
                    int i3 = parse2.kind;
                    BlockedMessageRequest blockedMessageRequest = (BlockedMessageRequest) this.target;
                    boolean z;
                    if (i3 == 0) {
                        String str3 = blockedMessageRequest.number;
                        z = parse2.number.equals(str3);
                    } else {
                        String str5 = blockedMessageRequest.content;
                        z = parse2.content.equals(str5);
                    }
                    // Keep every line that does not match the request
                    if (!z) {
                        ((StringBuilder) this.collector).append(str2).append("\n");
                    }
                }
                return Boolean.FALSE;
            default:
                KeywordMessageChecker keywordMessageChecker = (KeywordMessageChecker) this.owner;
                keywordMessageChecker.getClass();
                MessageInfo messageInfo = (MessageInfo) this.collector;
                String str7 = messageInfo.content;
                MaliciousDataStore maliciousDataStore = (MaliciousDataStore) keywordMessageChecker.delegate;
                maliciousDataStore.getClass();
                // Iterates over a copy so that concurrent changes to the keyword set cannot break
                // the loop. The first keyword contained in the content wins.
                Iterator it = new ArrayList(maliciousDataStore.keywordList).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        str = null;
                        break;
                    }
                    String str8 = (String) it.next();
                    if (str7.contains(str8)) {
                        str = str8;
                        break;
                    }
                }
                // Every call is reported, including when no keyword matched, in which case the
                // keyword is null.
                AnalyticsEvent createRecord = MessageChecker.createEvent("COLLECT_ROMANCE_SCAM", messageInfo.safeSender, "BASE_PATTERN");
                boolean str9 = messageInfo.logFlag;
                createRecord.setData(str2, str9, (String) this.target, str, messageInfo.hasVerificationCode);
                SALogUtils.sendLog(createRecord);
                // Returns the input only when some keyword matched, and null otherwise.
                return str == null ? null : str2;
        }
    }
}
