/*
 * Event carrying an Android context and a version string along with its fixed name. Both fields
 * are set once in the constructor and exposed as public finals.
 */
package event;

import android.content.Context;

public final class PolicyUpdatedEvent implements Event {
    public final Context context;
    public final String version;

    public PolicyUpdatedEvent(Context context, String version) {
        this.context = context;
        this.version = version;
    }

    @Override
    public final String getName() {
        return "PolicyUpdatedEvent";
    }
}
