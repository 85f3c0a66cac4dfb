package app.revoke;

import welrolin.BlockedMessageDao;
import welrolin.BlockedMessageRequest;

import java.util.function.Consumer;

/**
 * Both modes run the same revoke step. The mode only tells the caller's two query paths apart.
 */
public final class RevokeConsumer implements Consumer {
    public final int mode;
    public final RevokeManager manager;
    public final BlockedMessageDao dao;

    public RevokeConsumer(RevokeManager revokeManager, BlockedMessageDao blockedMessageDao, int i) {
        this.mode = i;
        this.manager = revokeManager;
        this.dao = blockedMessageDao;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.mode;
        BlockedMessageRequest blockedMessageRequest = (BlockedMessageRequest) obj;
        switch (i) {
            case 0:
                this.manager.getClass();
                RevokeManager.revokeEntry(this.dao, blockedMessageRequest);
                return;
            default:
                this.manager.getClass();
                RevokeManager.revokeEntry(this.dao, blockedMessageRequest);
                return;
        }
    }
}
