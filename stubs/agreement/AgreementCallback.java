// Stand-in for the analytics SDK's agreement result handling.
package agreement;

import android.content.SharedPreferences;

/**
 * A sent agreement becomes the agreed key and leaves the "SATerms" resend list; an unsent one is
 * kept there with its timestamp, to be sent again at the next registration.
 */
public final class AgreementCallback {
    public final AgreementSession session;
    public final String key;
    public final long timestamp;

    public AgreementCallback(AgreementSession session, String key, long timestamp) {
        this.session = session;
        this.key = key;
        this.timestamp = timestamp;
    }

    public void onResult(boolean sent) {
        SharedPreferences terms = this.session.application.getSharedPreferences("SATerms", 0);
        if (sent) {
            terms.edit().remove(this.key).apply();
            this.session.application.getSharedPreferences("SamsungAnalyticsPrefs", 0).edit()
                    .putString("agreed_key", this.key).apply();
        } else {
            terms.edit().putLong(this.key, this.timestamp).apply();
        }
    }
}
