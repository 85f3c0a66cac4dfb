/*
 * Hosts the malicious-message binder. The constructor creates a MaliciousMessageStub attached
 * under the V2 detector interface descriptor, so each onBind hands out that one stub. onCreate
 * fills the stub's three checkers and sets the analytics configuration. onDestroy releases the
 * spam filter reached through the spam checker.
 */
package com.samsung.aasaservice.mmd;

import ai.AiSpamFilterAdapter;

import app.malicious.DefaultMaliciousMessageChecker;
import app.malicious.KeywordMessageChecker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.intsol.spamfilter.SpamFilter;

import log.AasaLogger;

import mmd.MaliciousMessageStub;

import logging.SALogUtils;

public class MaliciousMessageDetector extends Service {
    // Service Instance
    public final MaliciousMessageStub binder;

    public MaliciousMessageDetector() {
        binder = new MaliciousMessageStub();
        binder.attachInterface(binder, "com.samsung.android.aasaservice.mmd.IMaliciousMessageDetectorV2");
    }

    @Override
    public final IBinder onBind(Intent intent) {
        AasaLogger.info("AASA-MMD", "onBind");
        return binder;
    }

    @Override
    public final void onCreate() {
        AasaLogger.info("AASA-MMD", "onCreate");
        super.onCreate();

        // pass the dependencies to the binder
        binder.numberDetector = new DefaultMaliciousMessageChecker(this);
        binder.spamDetector = new KeywordMessageChecker(this);
        binder.consentDetector = new KeywordMessageChecker(0);

        SALogUtils.setSaConfiguration(getApplicationContext());
    }

    @Override
    public final void onDestroy() {
        AasaLogger.info("AASA-MMD", "onDestroy");

        // release the spam filter held by the spam detector
        KeywordMessageChecker spamDetector = binder.spamDetector;
        AasaLogger.info("AIMaliciousMessageChecker", "deinitialize");
        // Casts assume the spam detector's adapter is an AiSpamFilterAdapter holding a SpamFilter;
        // otherwise ClassCastException.
        AiSpamFilterAdapter filterAdapter = (AiSpamFilterAdapter) spamDetector.delegate;
        AasaLogger.info("AiSpamFilterAdapter", "deinitialize");
        ((SpamFilter) filterAdapter.spamFilter).release();
        // Clearing the field drops the adapter's reference to the released filter, so later use
        // through the adapter finds null.
        filterAdapter.spamFilter = null;
        AasaLogger.info("AiSpamFilterAdapter", "spamFilter is released");
        // The base class is told to destroy only after the filter is released.
        super.onDestroy();
    }
}
