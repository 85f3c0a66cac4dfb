package com.samsung.aasaservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import analytics.MessageChecker;
import app.revoke.RevokeManager;
import com.samsung.aasaservice.mmd.blockedmessage.database.BlockedMessageDatabase;
import event.RevokeMessageEvent;
import logging.SALogUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import samsung.analytics.helper.AnalyticsHelper;
import samsung.analytics.helper.StringCodec;
import singleton.SharedInstance;
import welrolin.BlockedContentStore;
import welrolin.BlockedMessageRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RevokeTest {
    private static final String ACTION = "com.samsung.intent.action.REVOKE_SMS_FILTER";

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void revokeEventBroadcastsListsAndRemovesBlockedRecords() throws Exception {
        TestHost.device(true);
        SALogUtils.setSaConfiguration(TestHost.app());
        AnalyticsHelper blocked = new AnalyticsHelper(TestHost.app(), 1);
        blocked.save(new BlockedMessageRequest(0, "0105550000", "", "P1"));
        blocked.save(BlockedMessageRequest.create("0109990000", "01012345678", "BN0001"));
        blocked.save(BlockedMessageRequest.create("0107770000", "http://keep.example", "P2"));
        drainBlockedDatabase();
        TestHost.write("ASKS_BLOCKED_CONTENT_TABLE.txt", "0\t0103330000\t\tP3\n1\t0104440000\t01012345678\tBN0001\n"
                + "1\t0106660000\thttp://keep.example\tP4\n0\t0108880000\t\tP5\n");
        TestHost.write("ASKS_REVOKE_NUM_LIST.xml", list("0105550000", "0103330000"));
        TestHost.write("ASKS_REVOKE_CONTENT_LIST.xml", list("01012345678"));

        SharedInstance.getInstance().publish(new RevokeMessageEvent());
        drainBlockedDatabase();

        List<Intent> sent = revokeBroadcasts();
        assertEquals(1, sent.size());
        assertEquals("com.samsung.android.messaging", sent.get(0).getPackage());
        assertEquals(new TreeSet<>(List.of("0103330000", "0104440000", "0105550000")),
                new TreeSet<>(sent.get(0).getStringArrayListExtra("com.samsung.aasaservice.EXTRA_BUNDLE_REVOKE_LIST")));
        assertEquals(List.of("01012345678"),
                sent.get(0).getStringArrayListExtra("com.samsung.aasaservice.EXTRA_BUNDLE_REVOKE_CONTENT_LIST"));
        assertEquals(List.of("1 0107770000 http://keep.example P2"), blockedRows());
        assertEquals("1\t0106660000\thttp://keep.example\tP4\n0\t0108880000\t\tP5\n",
                Files.readString(new File(BlockedContentStore.TABLE_PATH).toPath()));
        assertEquals(List.of("SENDER P3", "CONTENT BN0001", "SENDER P1", "CONTENT BN0001"), revokeEvents());
        assertFalse(new File(TestHost.POLICY, "ASKS_REVOKE_NUM_LIST.xml").exists());
        assertFalse(new File(TestHost.POLICY, "ASKS_REVOKE_CONTENT_LIST.xml").exists());

        SharedInstance.getInstance().publish(new RevokeMessageEvent());
        drainBlockedDatabase();
        assertEquals(1, revokeBroadcasts().size());
        assertEquals(4, revokeEvents().size());
        assertEquals(List.of("1 0107770000 http://keep.example P2"), blockedRows());
    }

    @Test
    public void blockedContentLineNeedsFourTabFieldsAndNumericKind() {
        BlockedMessageRequest content = BlockedContentStore.parse("1\t0104440000\thttp://x.example\tBN0001");
        assertEquals(List.of(1, "0104440000", "http://x.example", "BN0001"),
                List.of(content.kind, content.number, content.content, content.pid));
        BlockedMessageRequest sender = BlockedContentStore.parse("0\t0103330000\t\t");
        assertEquals(List.of(0, "0103330000", "", ""), List.of(sender.kind, sender.number, sender.content, sender.pid));
        assertNull(BlockedContentStore.parse(null));
        assertNull(BlockedContentStore.parse("1\t0104440000\thttp://x.example"));
        assertNull(BlockedContentStore.parse("1\t0104440000\ta\tb\tBN0001"));
        assertNull(BlockedContentStore.parse("x\t0104440000\thttp://x.example\tBN0001"));
        assertNull(BlockedContentStore.parse("0 0103330000  P3"));
    }

    @Test
    public void revokeListEntryIsBase64OfShuffledTextAndBadEntriesAreDropped() throws Exception {
        TestHost.write("list.xml", "<list><contents value=\"" + encode("http://스미싱.kr/a?b=1") + "\"/>"
                + "<contents value=\"@@not base64@@\"/><contents value=\"\"/><value value=\"" + encode("skip") + "\"/>"
                + "<CONTENTS value=\"" + encode("010-1234-5678") + "\"/></list>");
        assertEquals(List.of("http://스미싱.kr/a?b=1", "010-1234-5678"), RevokeManager.loadList(TestHost.POLICY + "list.xml"));
        assertEquals(List.of(), RevokeManager.loadList(TestHost.POLICY + "missing.xml"));
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(StringCodec.shuffle(text).getBytes(StandardCharsets.UTF_8));
    }

    private static String list(String... entries) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><list>");
        for (String entry : entries) {
            xml.append("<contents value=\"").append(encode(entry)).append("\"/>");
        }
        return xml.append("</list>").toString();
    }

    private static void drainBlockedDatabase() throws Exception {
        MessageChecker.submitTransaction(BlockedMessageDatabase.instance, () -> null).get();
    }

    private static List<Intent> revokeBroadcasts() {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(TestHost.app()).getBroadcastIntents()) {
            if (ACTION.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private static List<String> blockedRows() {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(TestHost.AASA + "/databases/BlockedMessages", null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT blockType, senderNumber, blockContent, pid FROM BlockedMessage ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getInt(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3));
            }
        }
        return rows;
    }

    private static List<String> revokeEvents() throws Exception {
        List<String> found = new ArrayList<>();
        for (String data : TestHost.events()) {
            JSONObject event = new JSONObject(data);
            if ("REVOKE_MSG_COUNT".equals(event.getString("pn"))) {
                String cd = event.getString("cd");
                String det = cd.substring(cd.indexOf("det\u0005") + 4).split("\u0004")[0];
                found.add(event.getString("en") + " " + det);
            }
        }
        return found;
    }
}
