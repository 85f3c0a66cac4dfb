package core;

import android.content.Context;

/**
 * The context a policy broadcast arrived with, carried to the dispatcher as the message object.
 */
public final class PolicyUpdateContext {
    /**
     * Final, so the handlers see the context the broadcast arrived with.
     */
    public final Context context;

    public PolicyUpdateContext(Context context) {
        this.context = context;
    }
}
