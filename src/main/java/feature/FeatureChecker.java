package feature;

import analytics.MessageChecker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.scs.ai.sdkcommon.feature.FeatureConfig;

import log.AasaLogger;

/**
 * Asks the text provider whether it supports a feature. 0 means supported; any other value,
 * including a missing provider or a feature it does not list, means not.
 */
public final class FeatureChecker {
    private static final String TAG = "FeatureChecker";

    public static int check(Context context, String name) {
        try {
            Bundle reply = context.getContentResolver().call(
                    Uri.parse("content://com.samsung.android.scs.ai.text"), "getFeatureConfig", null, null);
            if (reply == null || reply.getString("featureConfig") == null) {
                AasaLogger.warn(TAG, "no feature config");
                return -1;
            }
            FeatureConfig config = MessageChecker.parseFeatureConfig(reply.getString("featureConfig"));
            Integer status = config.features.get(name);
            // A feature missing from the config maps to -1; unboxing the null would throw.
            return status == null ? -1 : status;
        } catch (Exception e) {
            AasaLogger.warn(TAG, "feature config unavailable: " + e);
            return -1;
        }
    }
}
