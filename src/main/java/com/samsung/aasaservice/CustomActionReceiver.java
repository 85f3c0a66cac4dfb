/*
 * Handles the custom update-policy action. It sets the analytics configuration and snapshots
 * policy state with a PolicyUpdateChecker. Next it queues code 10 on the PolicyUpdateDispatcher
 * and sends saved analytics logs. If the checker reports a change, it publishes a
 * PolicyUpdatedEvent. On this action it then reloads the data store's policy and publishes a
 * RevokeMessageEvent whether or not anything changed. Other actions, or a null intent or context,
 * do nothing.
 */
package com.samsung.aasaservice;

import log.AasaLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import analytics.core.DatabaseUtils;

import eventbus.EventBus;

import core.PolicyUpdateContext;
import core.PolicyUpdateDispatcher;

import logging.SALogUtils;

import singleton.SharedInstance;

import update.PolicyUpdateChecker;

import event.PolicyUpdatedEvent;
import event.RevokeMessageEvent;

public class CustomActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && context != null) {
            String action = intent.getAction();
            AasaLogger.debug("AASA_CustomAction", "receive action : " + action);

            switch (action) {
                case "com.samsung.aasaservice.action.UPDATE_POLICY":
                    // The configuration is set first, before sendSaLogsFromFile() runs later in
                    // this branch.
                    SALogUtils.setSaConfiguration(context);

                    PolicyUpdateChecker changeTracker = new PolicyUpdateChecker();
                    // The tracker is refreshed before the update is dispatched so isPolicyUpdated()
                    // can compare against the earlier state.
                    changeTracker.prepare();
                    changeTracker.process();
                    PolicyUpdateDispatcher dispatcher = PolicyUpdateDispatcher.getInstance();
                    Message message = new Message();
                    message.what = 10;
                    message.obj = new PolicyUpdateContext(context);
                    // The message is only queued, so sendSaLogsFromFile() and isPolicyUpdated() may
                    // run before the dispatcher has handled it.
                    dispatcher.handler.sendMessage(message);
                    SALogUtils.sendSaLogsFromFile();
                    if (changeTracker.isPolicyUpdated()) {
                        EventBus bus = SharedInstance.getInstance();
                        PolicyUpdatedEvent event = new PolicyUpdatedEvent(context, "SCPM");
                        AasaLogger.info("publish: PolicyUpdatedEvent");
                        bus.publish(event);
                    }
                    // The reload runs on every update action, not only when the checker saw a
                    // change.
                    DatabaseUtils.getHelper().loadPolicy();

                    // The RevokeMessageEvent is published only after loadPolicy() has returned.
                    EventBus bus = SharedInstance.getInstance();
                    RevokeMessageEvent event = new RevokeMessageEvent();
                    AasaLogger.info("publish: RevokeMessageEvent");
                    bus.publish(event);
                    break;
            }
        }
    }
}
