package app.revoke;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import welrolin.BlockedContentStore;
import welrolin.BlockedMessageDao;
import welrolin.BlockedMessageRequest;

import schema.AnalyticsEvent;

import analytics.core.DatabaseUtils;

import log.AasaLogger;

import samsung.analytics.helper.AnalyticsHelper;

import logging.SALogUtils;

import analytics.MessageChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public final class RevokeManager {
    public final AnalyticsHelper cache;
    public final Context context;
    public final BlockedContentStore store;

    public RevokeManager(Context context) {
        this.context = context;
        this.store = new BlockedContentStore();
        this.cache = new AnalyticsHelper(context, 1);
    }

    /**
     * Returns the decoded "contents" values of the XML file. The list is empty when nothing
     * decodes.
     */
    public static ArrayList loadList(String str) {
        ArrayList arrayList = new ArrayList();
        MessageChecker.parseXmlFile(str, new XmlListParser(arrayList, 0));
        return arrayList;
    }

    /**
     * Kind 0 counts as SENDER and any other kind as CONTENT. The event is sent before the request
     * is removed from the DAO.
     */
    public static void revokeEntry(BlockedMessageDao blockedMessageDao, BlockedMessageRequest blockedMessageRequest) {
        String str;
        if (blockedMessageRequest.kind == 0) {
            str = "SENDER";
        } else {
            str = "CONTENT";
        }
        AnalyticsEvent schemaEvent = new AnalyticsEvent("REVOKE_MSG_COUNT", str, 0L);
        schemaEvent.setDetail(blockedMessageRequest.pid, true, "0", null);
        SALogUtils.sendLog(schemaEvent);
        blockedMessageDao.remove(blockedMessageRequest);
    }

    /**
     * Gathers the revoke entries, tells the messaging app about them and applies them to both
     * stores. Only then are the two list files deleted.
     */
    public final void syncRevokeLists() {
        HashSet hashSet = new HashSet();
        hashSet.addAll(loadList("/data/system/.aasa/AASApolicy/ASKS_REVOKE_NUM_LIST.xml"));
        ArrayList loadList = loadList("/data/system/.aasa/AASApolicy/ASKS_REVOKE_CONTENT_LIST.xml");
        BlockedContentStore blockedContentStore = this.store;
        // The HashSet removes duplicates across the number list and the senders from the
        // blocked-content table. Its order is not fixed.
        hashSet.addAll((List) blockedContentStore.queryTable("/data/system/.aasa/AASApolicy/ASKS_BLOCKED_CONTENT_TABLE.txt", loadList).stream().map(new RevokeFieldExtractor(0)).collect(Collectors.toList()));
        ArrayList arrayList = new ArrayList(hashSet);
        ArrayList arrayList2 = new ArrayList(arrayList);
        List list = (List) this.cache.queryByContents(loadList("/data/system/.aasa/AASApolicy/ASKS_REVOKE_CONTENT_LIST.xml")).stream().map(new RevokeFieldExtractor(1)).collect(Collectors.toList());
        ArrayList arrayList3 = new ArrayList(list);
        // The broadcast is skipped only when both lists are empty. The revoke step still runs
        // either way.
        if (arrayList2.isEmpty() && arrayList3.isEmpty()) {
            AasaLogger.error("ASKS_REVOKE", "no revoke list");
        } else {
            Map extras = Map.of("com.samsung.aasaservice.EXTRA_BUNDLE_REVOKE_LIST", arrayList2, "com.samsung.aasaservice.EXTRA_BUNDLE_REVOKE_CONTENT_LIST", arrayList3);
            AasaLogger.info("ASKS_REVOKE", "send Broadcast to com.samsung.android.messaging");
            Intent intent = new Intent("com.samsung.intent.action.REVOKE_SMS_FILTER");
            intent.setPackage("com.samsung.android.messaging");
            Bundle bundle = new Bundle();
            // Each map key becomes a string-list extra.
            extras.forEach((BiConsumer<String, ArrayList>) bundle::putStringArrayList);
            intent.putExtras(bundle);
            // Sent to every user, but only to the messaging package.
            this.context.sendBroadcastAsUser(intent, UserHandle.ALL);
        }
        // Both stores must be updated before the files are deleted below, because applyRevokeLists
        // reads those files again.
        applyRevokeLists(blockedContentStore);
        applyRevokeLists(this.cache);
        DatabaseUtils.deleteFile("/data/system/.aasa/AASApolicy/ASKS_REVOKE_NUM_LIST.xml");
        DatabaseUtils.deleteFile("/data/system/.aasa/AASApolicy/ASKS_REVOKE_CONTENT_LIST.xml");
    }

    public final void applyRevokeLists(BlockedMessageDao blockedMessageDao) {
        // queryByNumbers takes the number list and matches senders, queryByContents takes the
        // content list and matches contents. Both go through revokeEntry.
        blockedMessageDao.queryByNumbers(loadList("/data/system/.aasa/AASApolicy/ASKS_REVOKE_NUM_LIST.xml")).forEach(new RevokeConsumer(this, blockedMessageDao, 0));
        blockedMessageDao.queryByContents(loadList("/data/system/.aasa/AASApolicy/ASKS_REVOKE_CONTENT_LIST.xml")).forEach(new RevokeConsumer(this, blockedMessageDao, 1));
    }
}
