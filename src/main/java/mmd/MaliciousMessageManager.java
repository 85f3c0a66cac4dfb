/*
 * Message checker whose event-bus subscriber reacts to a revoke-message event by asking its revoke
 * handler to resync the revoke lists.
 */
package mmd;

import app.revoke.RevokeManager;

import analytics.MessageChecker;

import event.RevokeMessageEvent;

import com.google.common.eventbus.Subscribe;

import log.AasaLogger;

public final class MaliciousMessageManager extends MessageChecker {
    public static volatile MaliciousMessageManager instance;
    public RevokeManager revokeHandler;

    @Override // analytics.MessageChecker
    public final String getLogTag() {
        return "MaliciousMessageManager";
    }

    @Subscribe
    public void onRevokeMessageEvent(RevokeMessageEvent event) {
        AasaLogger.info("onRevokeMessageEvent");
        // revokeHandler must be assigned before such an event is posted.
        this.revokeHandler.syncRevokeLists();
    }
}
