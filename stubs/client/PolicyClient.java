// Stand-in for the analytics SDK's client of its policy server.
package client;

import analytics.MessageChecker;
import app.schema.Payload;
import requests.RequestType;
import welrolin.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class PolicyClient {
    private PolicyClient() {
    }

    /**
     * Sends the request (a GET; the body is not used) on the SDK executor. A 200 answer stores "policy_received_date" and, when
     * the JSON answer holds it, the policy interval "rint". The callback gets the code and body, or
     * -1 and the error when the server cannot be reached.
     */
    public static void send(Payload payload) {
        DeviceInfo.submit(() -> {
            int code;
            String answer;
            try {
                StringBuilder url = new StringBuilder(RequestType.GET_POLICY.getPath());
                char separator = '?';
                if (payload.params != null) {
                    for (Map.Entry<String, String> entry : payload.params.entrySet()) {
                        url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                        separator = '&';
                    }
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                try {
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    code = connection.getResponseCode();
                    answer = code < 400 ? readAll(connection.getInputStream()) : "";
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                MessageChecker.logWarnTagged("policy request failed: " + e.getMessage());
                code = -1;
                answer = String.valueOf(e.getMessage());
            }
            if (code == 200 && payload.prefs != null) {
                android.content.SharedPreferences.Editor editor = payload.prefs.edit()
                        .putLong("policy_received_date", System.currentTimeMillis());
                try {
                    JSONObject json = new JSONObject(answer);
                    if (json.has("rint")) {
                        editor.putInt("rint", json.getInt("rint"));
                    }
                } catch (JSONException e) {
                    MessageChecker.logWarnTagged("policy answer is not JSON");
                }
                editor.apply();
            }
            if (payload.callback != null) {
                payload.callback.onResult(code, answer);
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
