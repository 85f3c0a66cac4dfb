/*
 * Turns system and policy broadcasts into messages for the shared PolicyUpdateDispatcher. Each
 * action maps to an integer in what, and the receiving Context is wrapped in a PolicyUpdateContext
 * as obj. The message is then queued on the dispatcher's handler. A null intent is only logged.
 */
package com.samsung.aasaservice;

import log.AasaLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import core.PolicyUpdateContext;
import core.PolicyUpdateDispatcher;

public class AASAUpdateReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            AasaLogger.debug("AASA_AASAservice-UpdateReceiver",
                    "onReceive() : " + action);

            PolicyUpdateDispatcher dispatcher = PolicyUpdateDispatcher.getInstance();
            AasaLogger.info("AASA_AASAservice-IntentThread", "processIntentLocked() : " + action);
            Message message = new Message();
            // map the broadcast action to the dispatcher's message code
            switch (action) {
                case "com.samsung.android.scpm.policy.CLEAR_DATA":
                    message.what = 1;
                    break;
                case "com.samsung.android.scpm.policy.UPDATE.ASKS":
                    message.what = 0;
                    break;
                case "com.samsung.intent.action.LAZY_BOOT_COMPLETE":
                    message.what = 3;
                    break;
                case "android.intent.action.TIME_SET":
                    message.what = 2;
                    break;
                case "android.intent.action.MY_PACKAGE_REPLACED":
                    message.what = 4;
                    break;
                default:
                    break;
            }
            message.obj = new PolicyUpdateContext(context);
            // Sending only queues the message, so onReceive returns before the handler acts on it.
            dispatcher.handler.sendMessage(message);
        }
        AasaLogger.info("AASA_AASAservice-UpdateReceiver", "end of onReceive()");
    }
}
