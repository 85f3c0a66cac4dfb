/*
 * Static helpers for an analytics SDK, plus one instance method for event-bus registration. The
 * helpers read XML files through a caller-supplied tag callback and build the parameter map for a
 * policy request, which they hand to PolicyClient. They also keep data-usage counters and their
 * periodic reset in shared preferences, trim custom dimensions, and cache the app's package info
 * and version name in static fields. Logging goes to one fixed Log tag, and one variant is muted
 * on user builds. Subclasses supply getLogTag, and registerEventBusListeners merges the subclass's
 * handler methods into the registry held by SharedInstance.
 */
package analytics;

import app.schema.Payload;

import schema.AnalyticsEvent;

import settings.Config;
import config.ResultCallback;

import analytics.core.DatabaseUtils;

import samsung.analytics.helper.AnalyticsUtils;
import samsung.analytics.helper.StringCodec;

import singleton.SharedInstance;

import log.AasaLogger;

import client.PolicyClient;

import deviceinfo.DeviceInfo;

import database.RoomDatabase;

import transaction.TransactionTask;

import security.Keys;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.common.util.concurrent.Uninterruptibles;

import collect.MethodSet;
import collect.MultimapBuilder;

import eventbus.Dispatcher;
import eventbus.Registry;
import eventbus.Subscriber;
import eventbus.SyncSubscriber;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.samsung.android.scs.ai.sdkcommon.feature.FeatureConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.Function;

public abstract class MessageChecker {
    public static int logLevel = -1;
    /**
     * Cache for getAppVersionName; once set, even to "", it is never recomputed.
     */
    public static String appVersionName;
    /**
     * Cache for getPackageInfo; it stays null until a lookup succeeds, so a failed lookup is
     * retried on the next call.
     */
    public static PackageInfo packageInfo;

    /**
     * Streams the file through a pull parser and offers each start tag to processor; a true result
     * stops parsing early, and a missing file only logs.
     */
    public static void parseXmlFile(String filePath, Function<XmlPullParser, Boolean> processor) {
        File file = new File(filePath);
        if (!file.exists()) {
            AasaLogger.error("AASA_XML", "file not exist: " + filePath);
            return;
        }

        // Try-with-resources closes the stream on every path, and any parse or IO error is printed
        // and swallowed, so a caller cannot tell a partial pass from a full one.
        try (FileInputStream fis = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(fis, null);

            int eventType = parser.getEventType();
            // Only START_TAG events reach the processor; text, end tags and other events are
            // skipped by advancing with next().
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (processor.apply(parser)) {
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void buildPolicyRequest(Context context, Config config, PolicyClient policyClient,
                                          DeviceInfo deviceInfo, ResultCallback callback) {
        // The trace needs tid to be at least 7 characters, because a shorter tid makes substring
        // throw before any request is built.
        logDebugOnly("Build policy client, trid: " + config.tid.substring(0, 7) + ", uv: " + config.userVersion);
        SharedPreferences prefs = DatabaseUtils.getPrefs(context);

        HashMap<String, String> params = new HashMap<>();
        params.put("pkn", context.getPackageName());
        params.put("dm", deviceInfo.model);
        // mcc and mnc are sent only when non-empty; DeviceInfo leaves them "" when no ready SIM
        // supplied an operator.
        if (!TextUtils.isEmpty(deviceInfo.mcc)) {
            params.put("mcc", deviceInfo.mcc);
        }
        if (!TextUtils.isEmpty(deviceInfo.mnc)) {
            params.put("mnc", deviceInfo.mnc);
        }
        params.put("uv", config.userVersion);
        params.put("sv", "6.05.072");
        params.put("tid", config.tid);

        // hc hashes the exact ts string placed in the map, so both must come from this one
        // timestamp value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put("ts", timestamp);
        params.put("hc", StringCodec.sha1Hex(config.tid + timestamp + Keys.salt));

        // getSystemProperty returns "" on failure, so an unreadable property simply omits its key.
        String csc = getSystemProperty("ro.csc.sales_code");
        if (!TextUtils.isEmpty(csc)) {
            params.put("csc", csc);
        }

        String countryIso = getSystemProperty("ro.csc.countryiso_code");
        if (!TextUtils.isEmpty(countryIso)) {
            params.put("cc", countryIso);
        }

        // No body is sent; the prefs and callback travel with the parameters to PolicyClient.send.
        Payload data = new Payload(0);
        data.body = null;
        data.prefs = prefs;
        data.params = params;
        data.callback = callback;
        PolicyClient.send(data);
    }

    /**
     * Adds bytesSent to a usage counter chosen by network type; any type other than Wi-Fi or
     * mobile changes nothing.
     */
    public static void updateUsageQuota(Context context, int networkType, int bytesSent) {
        SharedPreferences prefs = DatabaseUtils.getPrefs(context);
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            int wifiUsed = prefs.getInt("wifi_used", 0);
            prefs.edit().putInt("wifi_used", wifiUsed + bytesSent).apply();
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            SharedPreferences analyticsPrefs = context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE);
            int dataUsed = analyticsPrefs.getInt("data_used", 0);
            prefs.edit().putInt("data_used", dataUsed + bytesSent).apply();
        }
    }

    public static void logDebug(String message) {
        Log.d("SamsungAnalytics605072", message);
    }

    public static void logTagged(String tag, String message) {
        logDebug("[" + tag + "] " + message);
    }

    public static void logError(String message) {
        Log.e("SamsungAnalytics605072", message);
    }

    public static void logWarnTagged(String message) {
        Log.w("SamsungAnalytics605072", "[LOGWING]" + message);
    }

    public static void logErrorTagged(String message) {
        Log.e("SamsungAnalytics605072", "[LOGWING]" + message);
    }

    /**
     * Logs only on builds whose type is not "user", so these messages never appear on release
     * devices.
     */
    public static void logDebugOnly(String message) {
        if (!Build.TYPE.equals("user")) {
            Log.d("SamsungAnalytics605072", "[DEBUG ONLY] " + message);
        }
    }

    public static void logInfo(String message) {
        Log.i("SamsungAnalytics605072", message);
    }

    /**
     * Throws at the first null and names its position, e.g. (a, null, c) gives "at index 1".
     */
    public static void requireAllNonNull(Object... objects) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
    }

    public static void checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
    }

    /**
     * Returns a new map: empty or null keys are dropped, keys are cut to 40 characters, non-null
     * values to 1024, and null values are kept.
     */
    public static HashMap sanitizeCustomDimensions(Map<String, String> map) {
        HashMap result = new HashMap();
        for (Map.Entry entry : map.entrySet()) {
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            if (TextUtils.isEmpty(key)) {
                MessageChecker.logDebugOnly("cd key is empty");
                continue;
            }
            // Truncation can merge keys: two 45-character keys sharing their first 40 characters
            // end as one entry, and the one iterated later wins.
            if (key.length() > 40) {
                MessageChecker.logDebugOnly("cd key length over:" + key);
                key = key.substring(0, 40);
            }
            if (value != null && value.length() > 1024) {
                MessageChecker.logDebugOnly("cd value length over:" + value);
                value = value.substring(0, 1024);
            }
            result.put(key, value);
        }
        return result;
    }

    /**
     * The map as a JSON object string, e.g. {"guid":"g1"}; null values become JSON null.
     */
    public static String toJson(Map map) {
        return new JSONObject(map).toString();
    }

    /**
     * Clamps value into [min, 1073741823], e.g. (5, 10) gives 10 and (Integer.MAX_VALUE, 0) gives
     * 1073741823; a min above the cap throws.
     */
    public static int clampToMaxInt(int value, int min) {
        if (min > 1073741823) {
            throw new IllegalArgumentException(Strings.lenientFormat("min (%s) must be less than or equal to max (%s)",
                    min, 1073741823));
        } else {
            return Math.min(Math.max(value, min), 1073741823);
        }
    }

    /**
     * Hands the callable and a fresh future to a TransactionTask on the database's transaction
     * executor and returns the future as soon as execute returns.
     */
    public static SettableFuture submitTransaction(RoomDatabase database, Callable callable) {
        Executor executor = database.internalTransactionExecutor;
        if (executor == null) {
            // This call throws when the executor was never set; the following throw only ends the
            // branch.
            Intrinsics.throwUninitializedPropertyAccessException("internalTransactionExecutor");
            throw null;
        } else {
            SettableFuture future = SettableFuture.create();
            executor.execute(new TransactionTask(callable, future));
            return future;
        }
    }

    // Also matches when current is target wrapped in one pair of parentheses, ignoring inner surrounding whitespace.
    public static boolean isVersionMatch(String current, String target) {
        Intrinsics.checkNotNullParameter(current, "current");
        if (Intrinsics.areEqual(current, target)) {
            return true;
        }

        // Equality was already checked, so an empty current can no longer match.
        if (current.length() == 0) {
            return false;
        }

        int openBrackets = 0;
        // The scan needs '(' first and lets the depth return to zero only at the last character,
        // e.g. "(a)(b)" fails at index 2 and "(1.0" fails the balance check below.
        for (int idx = 0; idx < current.length(); idx++) {
            char c = current.charAt(idx);
            if (idx == 0 && c != '(') {
                return false;
            }

            if (c == '(') {
                openBrackets++;
            } else if (c == ')') {
                if (--openBrackets == 0 && idx != current.length() - 1) {
                    return false;
                }
            }
        }

        if (openBrackets != 0) {
            return false;
        }

        // Only the outermost pair is stripped, so "((1))" compares "(1)" with target.
        String version = current.substring(1, current.length() - 1);

        int start = 0;
        int end = version.length() - 1;
        boolean startTrimmed = false;

        // Skips leading whitespace first, then switches to trimming from the end, so "( 1.0 )"
        // yields "1.0"; an all-whitespace inside leaves start past end and yields "".
        while (start <= end) {
            char c = version.charAt(startTrimmed ? end : start);
            boolean trim = Character.isWhitespace(c) || Character.isSpaceChar(c);
            if (!startTrimmed) {
                if (!trim) {
                    startTrimmed = true;
                } else {
                    start++;
                }
            } else {
                if (!trim) {
                    break;
                }
                end--;
            }
        }

        return Intrinsics.areEqual(version.subSequence(start, end + 1).toString(), target);
    }

    /**
     * Reads the versionCode of a fixed package and returns 0 when that package is not installed.
     */
    public static int getDiagmonVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo("com.sec.android.diagmonagent", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DIAGMON_SDK", "DMA Client is not exist");
            return 0;
        }
    }

    /**
     * Precondition: the future must already be done; a failed future surfaces as
     * ExecutionException and interrupts are not honoured.
     */
    public static Object getFutureResult(ListenableFuture future) throws ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException(Strings.lenientFormat("Future was expected to be done: %s", future));
        } else {
            return Uninterruptibles.getUninterruptibly(future);
        }
    }

    /**
     * Invalid JSON throws JSONException; a missing app_version becomes "", a missing features
     * object gives an empty map, and non-integer feature values become 0.
     */
    public static FeatureConfig parseFeatureConfig(String jsonString) throws JSONException {
        JSONObject root = new JSONObject(jsonString);
        String appVersion = root.optString("app_version", "");

        JSONObject featuresObj = root.optJSONObject("features");
        HashMap<String, Integer> featureMap = new HashMap<>();

        if (featuresObj != null) {
            Iterator<String> keys = featuresObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int value = featuresObj.optInt(key, 0);
                featureMap.put(key, value);
            }
        }

        return new FeatureConfig(appVersion, featureMap);
    }

    public static String getAppVersionName(Context context) {
        if (appVersionName == null) {
            PackageInfo info = getPackageInfo(context);
            if (info != null) {
                appVersionName = info.versionName;
            } else {
                appVersionName = "";
            }
        }
        return appVersionName;
    }

    public static AnalyticsEvent createEvent(String svcid, int osid, String criterion) {
        // With the policy expired, the stored id is osid + 10, e.g. 3 becomes 13.
        return new AnalyticsEvent(svcid, criterion, Long.valueOf(DatabaseUtils.getHelper().policyExpired ? osid + 10 : osid));
    }

    /**
     * Looks up this app's own package with GET_PERMISSIONS; returns null when the PackageManager
     * is absent or the package is not found.
     */
    public static PackageInfo getPackageInfo(Context context) {
        if (packageInfo == null) {
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("DIAGMON_SDK", pkgName + " is not found");
                }
            }
        }
        return packageInfo;
    }

    /**
     * Calls the hidden SystemProperties.get through reflection; any failure logs a warning and
     * yields "".
     */
    public static String getSystemProperty(String key) {
        String result;

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            result = (String) method.invoke(null, key);
        } catch (Exception e) {
            logWarnTagged("failed to get system properties : " + key + ", error : " + e.getMessage());
            result = "";
        }

        return result;
    }

    /**
     * First resets both usage counters and stamps the reset time when AnalyticsUtils.isExpired
     * reports period 1 as expired since the last reset, which is 0 if none was stored.
     */
    public static boolean resetQuotaIfNeeded(Context context) {
        SharedPreferences prefs = DatabaseUtils.getPrefs(context);
        long lastReset = prefs.getLong("quota_reset_date", 0L);
        if (AnalyticsUtils.isExpired(1, lastReset)) {
            prefs.edit().putLong("quota_reset_date", System.currentTimeMillis())
                    .putInt("data_used", 0)
                    .putInt("wifi_used", 0)
                    .apply();
        }
        // The return value is independent of the reset: it reports whether the policy received
        // time is expired for the stored rint, which defaults to 1.
        long policyReceived = prefs.getLong("policy_received_date", 0L);
        int rint = prefs.getInt("rint", 1);
        return AnalyticsUtils.isExpired(rint, policyReceived);
    }

    /**
     * Used only to name this instance in the registration log line.
     */
    public abstract String getLogTag();

    // Collects this instance's handler methods per event type and adds them to the shared registry.
    public void registerEventBusListeners() {
        Registry registry = SharedInstance.getInstance().registry;

        MultimapBuilder builder = new MultimapBuilder();
        Class<?> clazz = this.getClass();

        ImmutableList methodSubscribers;
        try {
            try {
                // Cache failures are unwrapped so that an unchecked cause is rethrown as itself
                // rather than wrapped.
                methodSubscribers = Registry.cache.get(clazz);
            } catch (ExecutionException thr) {
                throw new UncheckedExecutionException(thr.getCause());
            }
        } catch (UncheckedExecutionException thr) {
            Throwables.throwIfUnchecked(thr.getCause());
            throw thr;
        }

        UnmodifiableListIterator it = methodSubscribers.listIterator(0);
        while (it.hasNext()) {
            Method method = (Method) it.next();
            Class<?>[] params = method.getParameterTypes();
            // The first parameter type is the event key, so every cached method needs at least one
            // parameter.
            Class<?> eventClass = params[0];
            Annotation annotation = method.getAnnotation(Subscribe.class);

            Dispatcher dispatcher = registry.dispatcher;
            Subscriber subscriber;
            // Methods carrying @Subscribe get a plain Subscriber; all others get a SyncSubscriber.
            if (annotation != null) {
                subscriber = new Subscriber(dispatcher, this, method);
            } else {
                subscriber = new SyncSubscriber(dispatcher, this, method);
            }

            Map<Class, Collection> subscribersByEvent = builder.map;
            Collection eventSubscribers = subscribersByEvent.get(eventClass);
            // Groups subscribers per event class, creating the set on first use; builder.size
            // counts only additions the set accepted.
            if (eventSubscribers == null) {
                eventSubscribers = MethodSet.create(builder.setFactory);
                if (!eventSubscribers.add(subscriber)) {
                    throw new AssertionError("New Collection violated the Collection spec");
                }

                builder.size++;
                subscribersByEvent.put(eventClass, eventSubscribers);
            } else if (eventSubscribers.add(subscriber)) {
                builder.size++;
            }
        }

        for (Map.Entry entry : (Iterable<Map.Entry>) builder.build().entrySet()) {
            Class<?> key = (Class<?>) entry.getKey();
            Collection<Subscriber> subscribers = (Collection<Subscriber>) entry.getValue();
            ConcurrentHashMap<Class, CopyOnWriteArraySet<Subscriber>> subscriberMap = registry.subscribers;
            // putIfAbsent with firstNonNull keeps a set that another thread inserted concurrently,
            // so no subscribers are lost to a race.
            CopyOnWriteArraySet<Subscriber> currentSet = subscriberMap.get(key);
            if (currentSet == null) {
                CopyOnWriteArraySet<Subscriber> newSet = new CopyOnWriteArraySet<>();
                currentSet = MoreObjects.firstNonNull(subscriberMap.putIfAbsent(key, newSet), newSet);
            }

            // Adding to the copy-on-write set leaves any dispatch already iterating over it
            // undisturbed; duplicates are decided by Subscriber equality.
            currentSet.addAll(subscribers);
        }

        AasaLogger.info(this.getLogTag().concat(" is registered to AASAEventBus"));
    }
}
