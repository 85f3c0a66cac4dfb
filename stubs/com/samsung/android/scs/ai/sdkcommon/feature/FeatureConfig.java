// Stand-in for the text provider SDK's feature configuration.
package com.samsung.android.scs.ai.sdkcommon.feature;

import java.util.HashMap;

/**
 * The provider's app version and the status of each feature it lists (0 supported).
 */
public final class FeatureConfig {
    public final String appVersion;
    public final HashMap<String, Integer> features;

    public FeatureConfig(String appVersion, HashMap<String, Integer> features) {
        this.appVersion = appVersion;
        this.features = features;
    }
}
