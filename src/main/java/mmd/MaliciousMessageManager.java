package mmd;

import app.revoke.RevokeManager;

import base.MessageChecker;

import event.RevokeMessageEvent;

import log.AasaLogger;

import p.g_2;

/**
 * Listens for revoke events and triggers a revoke-list sync.
 */
public final class MaliciousMessageManager extends MessageChecker {
    public static volatile MaliciousMessageManager instance;
    public RevokeManager revokeHandler;

    @Override // base.MessageChecker
    public final String getManagerName() {
        return "MaliciousMessageManager";
    }

    @g_2
    public void onRevokeMessageEvent(RevokeMessageEvent revokeMessageEvent) {
        AasaLogger.infoDefault("onRevokeMessageEvent");
        RevokeManager revokeManager = this.revokeHandler;
        // This runs on the event dispatch thread. The revokeHandler field must be set before any
        // event arrives.
        revokeManager.syncRevokeLists();
    }
}
