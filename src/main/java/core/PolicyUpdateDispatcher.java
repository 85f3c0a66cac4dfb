package core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import aasa.blist.AsksBlistSyncer;
import analytics.core.DatabaseUtils;
import event.BootCompletedEvent;
import event.PolicyUpdatedEvent;
import event.ScpmPolicyUpdateReadyEvent;
import event.ScpmPolicyUpdatedEvent;
import log.AasaLogger;
import logging.SALogUtils;
import singleton.SharedInstance;

/**
 * Runs policy work for the receivers on its own thread, one message at a time. The message object
 * is a PolicyUpdateContext.
 */
public final class PolicyUpdateDispatcher {
    /**
     * The thread is never quit here, so the one instance keeps one thread for good.
     */
    public static volatile PolicyUpdateDispatcher instance;
    public final Handler handler;

    private PolicyUpdateDispatcher() {
        HandlerThread thread = new HandlerThread("AASAIntentThread");
        // getLooper gives null for a thread that has not been started, so start must come first.
        thread.start();
        this.handler = new Handler(thread.getLooper(), this::handleMessage);
    }

    public static synchronized PolicyUpdateDispatcher getInstance() {
        if (instance == null) {
            instance = new PolicyUpdateDispatcher();
        }
        return instance;
    }

    // 0 SCPM policy ready, 1 SCPM data cleared, 2 time set, 3 lazy boot, 4 package replaced,
    // 10 policy update.
    public boolean handleMessage(Message message) {
        // Every message must carry a PolicyUpdateContext, even one whose case does not use it; a
        // null or other obj throws before the switch.
        Context context = ((PolicyUpdateContext) message.obj).context;
        AasaLogger.info("AASA_AASAservice-IntentThread", "handleMessage() : " + message.what);
        switch (message.what) {
            case 0:
                SharedInstance.getInstance().publish(new ScpmPolicyUpdateReadyEvent());
                break;
            case 1:
                SharedInstance.getInstance().publish(new ScpmPolicyUpdatedEvent());
                break;
            case 2:
                DatabaseUtils.getHelper().loadPolicy();
                break;
            case 3:
                // nothing else on the boot path sets up analytics for the device status report
                SALogUtils.setSaConfiguration(context);
                SharedInstance.getInstance().publish(new BootCompletedEvent());
                // Runs after the boot event is published, on this same thread.
                AsksBlistSyncer.syncVersion(context);
                break;
            case 4:
                SharedInstance.getInstance().publish(new PolicyUpdatedEvent(context, "RUFS"));
                break;
            case 10:
                AsksBlistSyncer.syncVersion(context);
                break;
            default:
                // Returning false lets the Handler's own handleMessage see the unknown code.
                return false;
        }
        return true;
    }
}
