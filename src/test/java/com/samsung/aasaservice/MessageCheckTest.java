/*
 * Drives the detector binder end to end and checks the ScanResult or Boolean each transaction
 * returns. Each test boots a device without the diagnostic agent, lays a fresh policy folder,
 * loads it and binds the detector, in that order. Transaction 4 is a full scan. Codes 1, 2 and 3
 * return Booleans for the target flag, URL-list membership and number-list membership. Blocking
 * hits are read back from the BlockedMessages database, after pending writes are drained, to check
 * what each scan stored.
 */
package com.samsung.aasaservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import analytics.core.DatabaseUtils;
import app.malicious.MessageInfo;
import app.scam.rule.ScamRule;
import message.ScanResult;
import mmd.MaliciousMessageStub;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageCheckTest {
    /**
     * Stored without its leading plus in blocked rows, as the enclosed-URL test shows.
     */
    private static final String INTL = "+12025550143";

    /**
     * Set only by boot(), so every helper that transacts needs boot() to have run first.
     */
    private IBinder binder;

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /**
     * The policy must be laid and loaded before binding, so the detector starts with the lists in
     * place.
     */
    private void boot() throws Exception {
        TestHost.device(false);
        TestHost.layFreshPolicy();
        TestHost.loadPolicy();
        binder = TestHost.bindDetector();
    }

    private ScanResult scan(String sender, String content, int safe) throws Exception {
        return (ScanResult) TestHost.transact(binder, 4, sender, content, false, safe);
    }

    /**
     * Lookup codes take the queried number or URL in the content slot; the sender is a fixed
     * ordinary number.
     */
    private boolean ask(int code, String content, int safe) throws Exception {
        return (Boolean) TestHost.transact(binder, code, "01011112222", content, false, safe);
    }

    /**
     * result.toString() is the failure message, so a mismatch prints the whole result and not just
     * one field.
     */
    private static void assertResult(ScanResult result, int messageType, int maliciousType, int solutionType, String data) {
        assertEquals(result.toString(), messageType, result.messageType);
        assertEquals(result.toString(), maliciousType, result.maliciousType);
        assertEquals(result.toString(), solutionType, result.solutionType);
        assertEquals(data, result.data);
    }

    private static List<String> blocked() throws Exception {
        // Drained before the database is opened so that rows queued by earlier scans are written
        // before they are read.
        TestHost.drainBlocked();
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(TestHost.AASA + "/databases/BlockedMessages", null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT blockType, senderNumber, blockContent, pid FROM BlockedMessage ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getInt(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3));
            }
        }
        return rows;
    }

    @Test
    public void fullScanFlagsBlockedContentNumberAndSavesIt() throws Exception {
        boot();
        // Dashes are stripped before matching: 010-1234-5678 hits the block list as 01012345678,
        // the result carries it as data (messageType -1, maliciousType 2, solutionType 1) and the
        // stored row has blockType 1 and pid BN0001.
        assertResult(scan("01011112222", "Call 010-1234-5678 now", 0), -1, 2, 1, "01012345678");
        assertEquals(List.of("1|01011112222|01012345678|BN0001"), blocked());
        // A null sender or null content gives the empty result (0, 0, 0, "") and no error.
        assertResult(scan(null, "Call 010-1234-5678 now", 0), 0, 0, 0, "");
        assertResult(scan("01011112222", null, 0), 0, 0, 0, "");
    }

    @Test
    public void lookupCodesAnswerTargetFlagAndListMembership() throws Exception {
        boot();
        // Code 1 ignores sender and content and answers whether this device is a target.
        assertTrue((Boolean) TestHost.transact(binder, 1, null, null, false, 0));
        assertTrue(ask(3, "01012345678", 0));
        assertFalse(ask(3, "01055556666", 0));
        assertTrue(ask(2, "http://malicious-example.com/login", 0));
        assertFalse(ask(2, "http://example.org", 0));
        // A safe flag of 1 turns a listed number's answer into false.
        assertFalse(ask(3, "01012345678", 1));
        // The rewritten config names only another model. Reloading the store and then the host
        // makes this device no longer a target, and list lookups also answer false.
        TestHost.write("ASKS_SPAM_CONFIG.xml", "<policy><config name=\"target_model\"><value name=\"SM-OTHER\"/></config></policy>");
        DatabaseUtils.getHelper().loadPolicy();
        TestHost.loadPolicy();
        assertFalse((Boolean) TestHost.transact(binder, 1, null, null, false, 0));
        assertFalse(ask(3, "01012345678", 0));
    }

    @Test
    public void blockListsGiveTypeAndDataButLogOnlyEntriesDoNot() throws Exception {
        boot();
        assertResult(scan("01011112222", "Login at http://malicious-example.com/x", 0), -1, 2, 1, "malicious-example.com");
        // A listed sender gives maliciousType 1, and its row has blockType 0 and empty content,
        // unlike the content hit above.
        assertResult(scan("010-1234-5678", "hello there", 0), -1, 1, 1, "01012345678");
        // Each of these three scans returns the empty result; the row checks below look only for
        // the two blocking hits.
        assertResult(scan("01011112222", "Call 010-9876-5432 now", 0), 0, 0, 0, "");
        assertResult(scan("01011112222", "Login at http://phish.example.net/x", 0), 0, 0, 0, "");
        assertResult(scan("010-9876-5432", "hello there", 0), 0, 0, 0, "");
        List<String> rows = blocked();
        assertTrue(rows.toString(), rows.contains("1|01011112222|malicious-example.com|BU0001"));
        assertTrue(rows.toString(), rows.contains("0|01012345678||BN0001"));
    }

    @Test
    public void internationalSenderUrlNeedsTwoEnclosedAlphanumerics() throws Exception {
        boot();
        // Two enclosed letters (ⓨ, ⓟ) in a URL from the international sender flag it with pid
        // enclosed_url. A single enclosed letter (next line) or a domestic sender (the line after)
        // is not flagged.
        assertResult(scan(INTL, "Pay at www.paⓨⓟal.com today", 0), -1, 2, 1, "www.paⓨⓟal.com");
        assertResult(scan(INTL, "Pay at www.paⓨpal.com today", 0), 0, 0, 0, "");
        assertResult(scan("01011112222", "Pay at www.paⓨⓟal.com today", 0), 0, 0, 0, "");
        assertTrue(blocked().contains("1|12025550143|www.paⓨⓟal.com|enclosed_url"));
    }

    @Test
    public void scamTargetFromInternationalSenderNeedsDisguiseOrKeyword() throws Exception {
        boot();
        // Spaced-out letters and digit swaps (b1tc0in) are both flagged from the international
        // sender. Plain "bitcoin" is flagged next to "investment" but not in an ordinary sentence.
        // A spaced-out "gift card", or a domestic sender, is not flagged.
        assertEquals(-1, scan(INTL, "send me b i t c o i n please", 0).messageType);
        assertResult(scan(INTL, "send me b1tc0in please", 0), -1, 2, 1, "send me b1tc0in please");
        assertEquals(-1, scan(INTL, "bitcoin investment for you", 0).messageType);
        assertEquals(0, scan(INTL, "I bought bitcoin yesterday", 0).messageType);
        assertEquals(0, scan(INTL, "send me g i f t c a r d please", 0).messageType);
        assertEquals(0, scan("01011112222", "send me b i t c o i n please", 0).messageType);
    }

    @Test
    public void koreanSpamSetsAiBitAndOtherTextSkipsModel() throws Exception {
        boot();
        // Korean spam is flagged with solutionType 2 and empty data, unlike list hits, which have
        // solutionType 1 and carry the matched value.
        assertResult(scan("01011112222", "대출 당첨 클릭 무료 고수익 즉시 입금", 0), -1, 2, 2, "");
        assertResult(scan("01011112222", "엄마 내일 점심 같이 먹자", 0), 0, 0, 0, "");
        // Log output under the SpamFilter tag shows the model ran on Korean text. After the log is
        // cleared, English spam leaves no such log, so the model was skipped.
        assertFalse(ShadowLog.getLogsForTag("SpamFilter").isEmpty());
        ShadowLog.clear();
        assertResult(scan("01011112222", "free loan click winner prize bonus casino", 0), 0, 0, 0, "");
        assertTrue(ShadowLog.getLogsForTag("SpamFilter").isEmpty());
    }

    @Test
    public void allowListsAndSafeSenderMakeHitsNonStrict() throws Exception {
        boot();
        String hit = "Call 010-1234-5678 now";
        // Allow-listed senders, allow keywords in the text and a safe flag of 1 all turn the same
        // hits into the empty result.
        assertResult(scan("1588-1234", hit, 0), 0, 0, 0, "");
        assertResult(scan("02-1234-5678", hit, 0), 0, 0, 0, "");
        assertResult(scan("01011112222", "NHIS notice: " + hit, 0), 0, 0, 0, "");
        assertResult(scan("01011112222", "delivery-notice " + hit, 0), 0, 0, 0, "");
        assertResult(scan("1588-1234", "대출 당첨 클릭 무료 고수익 즉시 입금", 0), 0, 0, 0, "");
        assertResult(scan("01011112222", hit, 1), 0, 0, 0, "");
        assertResult(scan("01011112222", "대출 당첨 클릭 무료 고수익 즉시 입금", 1), 0, 0, 0, "");
        // Calling the detectors directly shows the hit is still found but with strict false, which
        // is why the scans above returned nothing.
        MaliciousMessageStub stub = (MaliciousMessageStub) binder;
        ScamRule rule = stub.numberDetector.checkMessage(new MessageInfo(1, "01011112222", hit, false));
        assertTrue(rule.isMalicious());
        assertFalse(rule.strict);
        rule = stub.spamDetector.checkMessage(new MessageInfo(1, "01011112222", "대출 당첨 클릭 무료 고수익 즉시 입금", false));
        assertTrue(rule.isMalicious());
        assertFalse(rule.strict);
    }
}
