/*
 * Collects revoke lists of sender numbers and message contents from policy files and broadcasts
 * them to the messaging package. It then removes matching entries from two stores and deletes the
 * list files. loadList turns each XML file into strings, the blocked content table maps revoke
 * contents to numbers, and applyRevokeLists sends each stored match through revokeEntry. The two
 * list files are read several times, so they must stay in place until both stores are updated.
 */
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
    /**
     * Also used as a BlockedMessageDao, because applyRevokeLists is called with it.
     */
    public final AnalyticsHelper database;
    public final Context context;
    public final BlockedContentStore store;

    public RevokeManager(Context context) {
        this.context = context;
        this.store = new BlockedContentStore();
        this.database = new AnalyticsHelper(context, 1);
    }

    /**
     * Uses XmlListParser mode 0, so only decoded, non-empty values of contents tags are returned;
     * a file with none gives an empty list.
     */
    public static ArrayList loadList(String path) {
        ArrayList values = new ArrayList();
        MessageChecker.parseXmlFile(path, new XmlListParser(values, 0));
        return values;
    }

    /**
     * Kind 0 counts as SENDER and any other kind as CONTENT. The event is sent before the request
     * is removed from the DAO.
     */
    public static void revokeEntry(BlockedMessageDao dao, BlockedMessageRequest request) {
        String eventId;
        if (request.kind == 0) {
            eventId = "SENDER";
        } else {
            eventId = "CONTENT";
        }
        AnalyticsEvent event = new AnalyticsEvent("REVOKE_MSG_COUNT", eventId, 0L);
        event.setDetail(request.pid, true, "0", null);
        SALogUtils.sendLog(event);
        dao.remove(request);
    }

    public final void syncRevokeLists() {
        // A HashSet, so a number that is in the revoke file and also comes from the content table
        // is broadcast once.
        HashSet numberSet = new HashSet();
        numberSet.addAll(loadList("/data/system/.aasa/AASApolicy/ASKS_REVOKE_NUM_LIST.xml"));
        ArrayList contentList = loadList("/data/system/.aasa/AASApolicy/ASKS_REVOKE_CONTENT_LIST.xml");
        BlockedContentStore blockedContentStore = this.store;
        // queryTable matches the revoke contents against the blocked content table, and each
        // matched request contributes its number.
        numberSet.addAll((List) blockedContentStore.queryTable("/data/system/.aasa/AASApolicy/ASKS_BLOCKED_CONTENT_TABLE.txt", contentList).stream().map(new RevokeFieldExtractor(0)).collect(Collectors.toList()));
        ArrayList revokeNumbers = new ArrayList(numberSet);
        // The content list is parsed again here instead of reusing contentList; each matching
        // request in the database contributes its content.
        ArrayList revokeContents = new ArrayList((List) this.database.queryByContents(loadList("/data/system/.aasa/AASApolicy/ASKS_REVOKE_CONTENT_LIST.xml")).stream().map(new RevokeFieldExtractor(1)).collect(Collectors.toList()));
        // The broadcast is skipped only when both lists are empty. The stores are still updated
        // and the files still deleted.
        if (revokeNumbers.isEmpty() && revokeContents.isEmpty()) {
            AasaLogger.error("ASKS_REVOKE", "no revoke list");
        } else {
            Map extras = Map.of("com.samsung.aasaservice.EXTRA_BUNDLE_REVOKE_LIST", revokeNumbers, "com.samsung.aasaservice.EXTRA_BUNDLE_REVOKE_CONTENT_LIST", revokeContents);
            AasaLogger.info("ASKS_REVOKE", "send Broadcast to com.samsung.android.messaging");
            Intent intent = new Intent("com.samsung.intent.action.REVOKE_SMS_FILTER");
            intent.setPackage("com.samsung.android.messaging");
            Bundle bundle = new Bundle();
            // Each map entry becomes a string array list extra under its key.
            extras.forEach((BiConsumer<String, ArrayList>) bundle::putStringArrayList);
            intent.putExtras(bundle);
            // UserHandle.ALL sends the broadcast to every user on the device.
            this.context.sendBroadcastAsUser(intent, UserHandle.ALL);
        }
        // Both stores must be updated before the files are deleted below, because applyRevokeLists
        // reads those files again.
        applyRevokeLists(blockedContentStore);
        applyRevokeLists(this.database);
        DatabaseUtils.deleteFile("/data/system/.aasa/AASApolicy/ASKS_REVOKE_NUM_LIST.xml");
        DatabaseUtils.deleteFile("/data/system/.aasa/AASApolicy/ASKS_REVOKE_CONTENT_LIST.xml");
    }

    public final void applyRevokeLists(BlockedMessageDao dao) {
        // queryByNumbers takes the number list and matches senders, queryByContents takes the
        // content list and matches contents. Both go through revokeEntry.
        dao.queryByNumbers(loadList("/data/system/.aasa/AASApolicy/ASKS_REVOKE_NUM_LIST.xml")).forEach(new RevokeConsumer(this, dao, 0));
        dao.queryByContents(loadList("/data/system/.aasa/AASApolicy/ASKS_REVOKE_CONTENT_LIST.xml")).forEach(new RevokeConsumer(this, dao, 1));
    }
}
