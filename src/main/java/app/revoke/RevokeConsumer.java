/*
 * Hands each blocked-message request it receives to RevokeManager.revokeEntry, together with the
 * DAO it was built with.
 */
package app.revoke;

import welrolin.BlockedMessageDao;
import welrolin.BlockedMessageRequest;

import java.util.function.Consumer;

public final class RevokeConsumer implements Consumer {
    public final int mode;
    public final RevokeManager manager;
    public final BlockedMessageDao dao;

    public RevokeConsumer(RevokeManager manager, BlockedMessageDao dao, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.dao = dao;
    }

    @Override
    public final void accept(Object obj) {
        BlockedMessageRequest request = (BlockedMessageRequest) obj;
        // Both branches make the same call. The mode value 0 or 1 only records which pass of
        // applyRevokeLists built this consumer.
        switch (this.mode) {
            case 0:
                // Dereferences the manager, so a null manager fails here even though revokeEntry
                // is static.
                this.manager.getClass();
                RevokeManager.revokeEntry(this.dao, request);
                return;
            default:
                this.manager.getClass();
                RevokeManager.revokeEntry(this.dao, request);
                return;
        }
    }
}
