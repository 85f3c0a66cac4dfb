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
        MaliciousDataStore mMaliciousDataStore = DatabaseUtils.getHelper();
        Context mAppContext = getApplicationContext();

        // The store is initialized before any query, helper or controller is attached to it, so
        // those fields are set on a ready store.
        mMaliciousDataStore.registerEventBusListeners();

        // The block-number query is kept on the store as well as passed to the controller; the
        // other three queries are reached only through the controller.
        mMaliciousDataStore.policyCache = new SearchQuery("/data/system/.aasa/AASApolicy/ASKS_BLOCK_NUM_LIST.xml", 0);
        SearchQuery blockUrlQuery = new SearchQuery("/data/system/.aasa/AASApolicy/ASKS_BLOCK_URL_LIST.xml", 0);
        SearchQuery allowSenderQuery = new SearchQuery("/data/system/.aasa/AASApolicy/ASKS_ALLOW_SENDER_LIST.xml", 0);
        SearchQuery allowKeywordQuery = new SearchQuery("/data/system/.aasa/AASApolicy/ASKS_ALLOW_KEYWORD_LIST.xml", 0);
        mMaliciousDataStore.policyParser = new ScpmManager(mAppContext);
        SpamPolicyDbController spamPolicyController =
                new SpamPolicyDbController(
                        mMaliciousDataStore.policyCache,
                        blockUrlQuery,
                        allowSenderQuery,
                        allowKeywordQuery);
        mMaliciousDataStore.executor = spamPolicyController;
        spamPolicyController.prefStore = AnalyticsHelper.getInstance(mAppContext);

        // attach the policy DAOs to the controller
        AasaLogger.info("SpamPolicyDbControllerImpl", "initializeDao");
        // Each call goes through the synchronized getInstance, so all four DAOs come from the same
        // database instance.
        spamPolicyController.spamNumberDao = SpamMessagePolicyDatabase.getInstance(mAppContext).getSpamNumberDao();
        spamPolicyController.spamUrlDao = SpamMessagePolicyDatabase.getInstance(mAppContext).getSpamUrlDao();
        spamPolicyController.allowNumberDao = SpamMessagePolicyDatabase.getInstance(mAppContext).getAllowNumberDao();
        spamPolicyController.allowKeywordDao = SpamMessagePolicyDatabase.getInstance(mAppContext).getAllowKeywordDao();

        // run task type 2 for the store on the main thread
        Handler h = new Handler(Looper.getMainLooper());
        // Posted rather than run inline, so the task runs after onCreate returns, once the store
        // and controller are fully wired.
        h.post( new DispatchTask( 2, mMaliciousDataStore ) );

        // The null check is not synchronized; it relies on onCreate running once on the main
        // thread.
        if (MaliciousMessageManager.instance == null) {
            MaliciousMessageManager.instance = new MaliciousMessageManager();
        }
        MaliciousMessageManager messageManager = MaliciousMessageManager.instance;
        messageManager.registerEventBusListeners();
        // The revoke manager is attached after registerEventBusListeners(), so that call cannot see it.
        messageManager.revokeHandler = new RevokeManager(mAppContext);
        AasaLogger.info("AASAApplication", "initialize() - end");
    }
}
