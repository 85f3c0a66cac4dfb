/*
 * On process start, wires up the spam-policy components. It takes the data store from
 * DatabaseUtils, registers it on the event bus, and builds four SearchQuery objects for the
 * block-number, block-URL, allow-sender and allow-keyword XML files under the policy directory.
 * Those four queries go to a SpamPolicyDbController, which the store keeps and which then gets a
 * preference store and four DAOs from SpamMessagePolicyDatabase. Finally it queues task type 2 on
 * the main thread and prepares the shared MaliciousMessageManager with its listeners and a
 * RevokeManager.
 */
package com.samsung.aasaservice;

import app.revoke.RevokeManager;

import aasa.policy.ScpmManager;
import aasa.policy.MaliciousDataStore;
import aasa.policy.SpamPolicyDbController;
import aasa.policy.DispatchTask;

import log.AasaLogger;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import analytics.core.DatabaseUtils;

import com.samsung.aasaservice.policy.database.SpamMessagePolicyDatabase;

import mmd.MaliciousMessageManager;

import samsung.analytics.helper.AnalyticsHelper;

import search.SearchQuery;

public class AASAApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        AasaLogger.info("AASAApplication", "onCreate()");

        AasaLogger.info("AASAApplication", "initialize() - start");
        MaliciousDataStore dataStore = DatabaseUtils.getHelper();
        Context appContext = getApplicationContext();

        dataStore.registerEventBusListeners();

        // The block-number query is stored on the data store as policyCache and is also the first
        // query given to the controller, so both hold the same object.
        dataStore.policyCache = new SearchQuery("/data/system/.aasa/AASApolicy/ASKS_BLOCK_NUM_LIST.xml", 0);
        SearchQuery blockUrlQuery = new SearchQuery("/data/system/.aasa/AASApolicy/ASKS_BLOCK_URL_LIST.xml", 0);
        SearchQuery allowSenderQuery = new SearchQuery("/data/system/.aasa/AASApolicy/ASKS_ALLOW_SENDER_LIST.xml", 0);
        SearchQuery allowKeywordQuery = new SearchQuery("/data/system/.aasa/AASApolicy/ASKS_ALLOW_KEYWORD_LIST.xml", 0);
        dataStore.scpmManager = new ScpmManager(appContext);
        SpamPolicyDbController spamPolicyController =
                new SpamPolicyDbController(
                        dataStore.policyCache,
                        blockUrlQuery,
                        allowSenderQuery,
                        allowKeywordQuery);
        dataStore.spamPolicyController = spamPolicyController;
        spamPolicyController.prefStore = AnalyticsHelper.getInstance(appContext);

        // attach the policy DAOs to the controller
        AasaLogger.info("SpamPolicyDbControllerImpl", "initializeDao");
        // getInstance builds the database on its first call and returns that cached object
        // afterwards, so all four DAOs come from one database.
        spamPolicyController.spamNumberDao = SpamMessagePolicyDatabase.getInstance(appContext).getSpamNumberDao();
        spamPolicyController.spamUrlDao = SpamMessagePolicyDatabase.getInstance(appContext).getSpamUrlDao();
        spamPolicyController.allowNumberDao = SpamMessagePolicyDatabase.getInstance(appContext).getAllowNumberDao();
        spamPolicyController.allowKeywordDao = SpamMessagePolicyDatabase.getInstance(appContext).getAllowKeywordDao();

        // run task type 2 for the store on the main thread
        // Posted rather than run inline, so the task runs after onCreate returns, once the store
        // and controller are fully wired.
        new Handler(Looper.getMainLooper()).post(new DispatchTask(2, dataStore));

        // The manager is created only when the static field is still null; later runs reuse the
        // existing one and register its listeners again.
        if (MaliciousMessageManager.instance == null) {
            MaliciousMessageManager.instance = new MaliciousMessageManager();
        }
        MaliciousMessageManager messageManager = MaliciousMessageManager.instance;
        messageManager.registerEventBusListeners();
        // The revoke manager is attached after registerEventBusListeners(), so that call cannot see it.
        messageManager.revokeHandler = new RevokeManager(appContext);
        AasaLogger.info("AASAApplication", "initialize() - end");
    }
}
