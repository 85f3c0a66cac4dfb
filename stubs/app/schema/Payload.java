// Stand-in for the analytics SDK's request to its policy server.
package app.schema;

import android.content.SharedPreferences;

import config.ResultCallback;

import java.util.Map;

/**
 * kind 0 is a policy request. params go into the query string; prefs receive what the answer sets.
 */
public final class Payload {
    public final int kind;
    public String body;
    public SharedPreferences prefs;
    public Map<String, String> params;
    public ResultCallback callback;

    public Payload(int kind) {
        this.kind = kind;
    }
}
