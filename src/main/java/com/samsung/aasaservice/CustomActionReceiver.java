package com.samsung.aasaservice;

import log.AasaLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import store.StoreProvider;

import eventbus.EventBus;

import core.PolicyChangeTracker;
import core.PolicyUpdateContext;
import core.PolicyUpdateDispatcher;

import provider.EventBusProvider;

import events.PolicyUpdatedEvent;
import events.RevokeMessageEvent;

import util.PolicyHelper;

/**
 * Handles the custom policy-update action; other actions are ignored.
 */
public class CustomActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && context != null) {
            String action = intent.getAction();
            AasaLogger.debug("AASA_CustomAction", "receive action : " + action);

            // A null action throws NullPointerException here, unlike the context and intent checks
            // above.
            switch (action) {
                case "com.samsung.aasaservice.action.UPDATE_POLICY":
                    PolicyHelper.prepare(context);

                    PolicyChangeTracker changeTracker = new PolicyChangeTracker();
                    // The tracker is refreshed before the update is dispatched so hasChanged() can
                    // compare against the earlier state.
                    changeTracker.refresh();
                    PolicyUpdateDispatcher dispatcher = PolicyUpdateDispatcher.getInstance();
                    Message message = new Message();
                    message.what = 10;
                    message.obj = new PolicyUpdateContext(context);
                    // The message is only queued, so finish() and hasChanged() may run before the
                    // dispatcher has handled it.
                    dispatcher.handler.sendMessage(message);
                    PolicyHelper.finish();
                    if (changeTracker.hasChanged()) {
                        EventBus bus = EventBusProvider.getBus();
                        PolicyUpdatedEvent event = new PolicyUpdatedEvent(context, "SCPM");
                        AasaLogger.trace("publish: PolicyUpdatedEvent");
                        bus.publish(event);
                    }
                    // The store is reloaded and the revoke event published whether or not the
                    // policy changed.
                    StoreProvider.getStore().reload();

                    EventBus bus = EventBusProvider.getBus();
                    RevokeMessageEvent event = new RevokeMessageEvent();
                    AasaLogger.trace("publish: RevokeMessageEvent");
                    bus.publish(event);
                    break;
            }
        }
    }
}
