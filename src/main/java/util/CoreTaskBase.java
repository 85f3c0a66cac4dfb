/*
 * Abstract subclass of AnalyticsUtils that declares no members of its own.
 */
package util;

import samsung.analytics.helper.AnalyticsUtils;

public abstract class CoreTaskBase extends AnalyticsUtils {
}
