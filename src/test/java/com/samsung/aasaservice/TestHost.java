package com.samsung.aasaservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemProperties;

import analytics.MessageChecker;
import analytics.core.DatabaseUtils;
import com.samsung.aasaservice.mmd.MaliciousMessageDetector;
import com.samsung.aasaservice.mmd.blockedmessage.database.BlockedMessageDatabase;
import com.samsung.aasaservice.policy.database.SpamMessagePolicyDatabase;
import message.ScanResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import scpm.PolicyProvider;
import scs.TextEntityProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Plays the host's part for the start runner and the tests: device properties, the provider
 * stand-ins, the diagnostic agent package, the policy folder, and a clean slate between runs.
 */
public final class TestHost {
    /**
     * Everything a run leaves on disk sits under this folder, so reset() can wipe it in one call.
     */
    public static final String AASA = "/data/system/.aasa";
    public static final String POLICY = AASA + "/AASApolicy/";
    public static final String BUNDLED = "src/main/assets/policy";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A KR device with both provider stand-ins and (optionally) the diagnostic agent installed. */
    public static PolicyProvider device(boolean agent) throws Exception {
        SystemProperties.set("ro.csc.countryiso_code", "KR");
        ProviderInfo text = new ProviderInfo();
        text.authority = TextEntityProvider.AUTHORITY;
        // The text provider is only created under its authority; unlike the policy provider, it is
        // not added to the package manager.
        Robolectric.buildContentProvider(TextEntityProvider.class).create(text);
        PolicyProvider policy = Robolectric.setupContentProvider(PolicyProvider.class, PolicyProvider.AUTHORITY);
        ProviderInfo info = new ProviderInfo();
        info.authority = PolicyProvider.AUTHORITY;
        info.packageName = app().getPackageName();
        info.name = PolicyProvider.class.getName();
        // Adding it to the package manager lets lookups by authority find it there, and not only
        // through the content resolver.
        shadowOf(app().getPackageManager()).addOrUpdateProvider(info);
        if (agent) {
            PackageInfo diagmon = new PackageInfo();
            diagmon.packageName = "com.sec.android.diagmonagent";
            diagmon.versionCode = 2;
            shadowOf(app().getPackageManager()).installPackage(diagmon);
        }
        return policy;
    }

    /** Lays the files of dir into the policy folder, emptied first. */
    public static void layPolicy(String dir) throws Exception {
        File target = new File(POLICY);
        target.mkdirs();
        // Only plain files go; a subfolder that still holds files is not deleted, and the failure
        // is ignored.
        for (File old : target.listFiles()) {
            old.delete();
        }
        // dir must exist; otherwise listFiles gives null and this loop throws.
        for (File file : new File(dir).listFiles()) {
            Files.copy(file.toPath(), new File(target, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The bundled policy dated today, so that a test runs inside its 60 days of validity. */
    public static void layFreshPolicy() throws Exception {
        layPolicy(BUNDLED);
        // Eight digits, year then month then day, the same form the VERSION tags hold.
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        for (File file : new File(POLICY).listFiles()) {
            String text = Files.readString(file.toPath());
            // Only tags written exactly this way with a digits-only value are redated; any other
            // spelling keeps its old date.
            Files.writeString(file.toPath(), text.replaceAll("<VERSION value=\"\\d+\"/>", "<VERSION value=\"" + today + "\"/>"));
        }
    }

    /** Writes one policy file. */
    public static void write(String name, String text) throws Exception {
        // Creates the folder so a test can write before any layPolicy call.
        new File(POLICY).mkdirs();
        Files.writeString(new File(POLICY, name).toPath(), text);
    }

    /** Runs what the app posted to the main thread and waits for the policy import. */
    public static void loadPolicy() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting on an empty task only covers the import if this executor runs its tasks in
        // order, one at a time.
        DatabaseUtils.getHelper().spamPolicyController.executor.submit(() -> { }).get();
    }

    /** Binds the detector service, as a client app would. */
    public static IBinder bindDetector() {
        // create() runs onCreate, so onBind sees a started service.
        MaliciousMessageDetector service = Robolectric.buildService(MaliciousMessageDetector.class).create().get();
        return service.onBind(new Intent());
    }

    /** Sends one detector transaction; code 4 answers a ScanResult, 1 to 3 a boolean. */
    public static Object transact(IBinder binder, int code, String sender, String content, boolean logFlag, int safe) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must match the descriptor the receiving binder checks, or the call is refused.
        data.writeInterfaceToken("com.samsung.android.aasaservice.mmd.IMaliciousMessageDetectorV2");
        // Code 1 carries only the token; the other codes carry these four values, in this order.
        if (code != 1) {
            data.writeString(sender);
            data.writeString(content);
            data.writeBoolean(logFlag);
            data.writeInt(safe);
        }
        // A local binder reads this same parcel, so it must be rewound to the start before the
        // call.
        data.setDataPosition(0);
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        // If the service wrote an exception, it is rethrown here, before any result is read.
        reply.readException();
        Object result = code == 4 ? reply.readTypedObject(ScanResult.CREATOR) : reply.readBoolean();
        data.recycle();
        reply.recycle();
        return result;
    }

    /** The events the analytics stand-in stored, oldest first, once its queue is drained. */
    public static List<String> events() throws Exception {
        // Waiting on an empty task lets the log writes queued before it finish, provided that
        // queue runs in order.
        welrolin.DeviceInfo.submit(() -> { }).get();
        List<String> events = new ArrayList<>();
        // LogSender.send opens logs_v2 with the same 4.
        samsung.analytics.helper.AnalyticsHelper logs = new samsung.analytics.helper.AnalyticsHelper(app(), 4);
        for (Object entry : logs.queryLogs("SELECT * FROM logs_v2 ORDER BY _id")) {
            events.add(((analytics.core.LogEntry) entry).data);
        }
        ((localdb.AnalyticsDatabaseHelper) logs.storage).close();
        return events;
    }

    /** Drops what one run left in static fields and on disk, so the next boot starts fresh. */
    public static void reset() throws Exception {
        if (SpamMessagePolicyDatabase.instance != null) {
            // Queued imports must finish before the database closes under them.
            DatabaseUtils.getHelper().spamPolicyController.executor.submit(() -> { }).get();
            SpamMessagePolicyDatabase.instance.openDatabase.sqLiteDatabase.close();
            SpamMessagePolicyDatabase.instance = null;
        }
        if (BlockedMessageDatabase.instance != null) {
            drainBlocked();
            BlockedMessageDatabase.instance.openDatabase.sqLiteDatabase.close();
            BlockedMessageDatabase.instance = null;
        }
        // store is reached by reflection, and set(null, ...) only works because the field is
        // static.
        java.lang.reflect.Field store = DatabaseUtils.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, null);
        // Each run gets a new Application, so any singleton left here would still hold the
        // previous one.
        mmd.MaliciousMessageManager.instance = null;
        singleton.SharedInstance.instance = null;
        samsung.analytics.helper.AnalyticsHelper.instance = null;
        tracking.Tracker.instance = null;
        analytics.LogSender.instance = null;
        welrolin.EntityExtractorHolder.featureState = 0;
        welrolin.EntityExtractorHolder.extractor = null;
        MessageChecker.logLevel = -1;
        MessageChecker.packageInfo = null;
        MessageChecker.appVersionName = null;
        // This comes last, after the databases are closed and the queued work is done.
        delete(new File(AASA));
    }

    /** Waits until the blocked-message saves queued so far are written. */
    public static void drainBlocked() throws Exception {
        // A FutureTask fits execute(Runnable), and get() returns once the executor has run it.
        FutureTask<Object> drain = new FutureTask<>(() -> null);
        BlockedMessageDatabase.instance.internalTransactionExecutor.execute(drain);
        drain.get();
    }

    static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // children go first because a folder that still holds files cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
