/*
 * A task that sets up analytics once per app version and sends stored and current terms
 * agreements. run stops at once unless the RunContext is ready. It compares the app version stored
 * under "appVersionForInit" with the current one, then builds an AgreementSession from the Config
 * and Application. It enqueues every agreement saved under "SATerms", and unless the session
 * status is 3 it may broadcast the status and then enqueues a new agreement stamped with the
 * current time.
 */
package spam.data;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Trace;
import android.text.TextUtils;

import com.samsung.aasaservice.policy.database.SpamMessagePolicyDatabase;

import agreement.AgreementCallback;
import agreement.AgreementMessage;
import agreement.AgreementSession;
import analytics.LogSender;
import analytics.MessageChecker;
import analytics.core.DatabaseUtils;
import app.schema.EventTypes;
import schema.EntityDeleteAdapter;
import schema.EntityInsertAdapter;
import welrolin.DeviceInfo;
import device.helper.AnalyticsSetup;
import runtime.RunContext;
import settings.Config;
import tasks.Task;

import java.util.ArrayList;
import java.util.Map;

/**
 * run casts its fields as the RunContext, Config and Application constructor sets them, so only
 * that form can be run.
 */
public final class RegisterLogSenderTask implements Task {
    /**
     * The roles depend on the constructor: the database constructor fills application and context
     * with adapters, which run cannot use.
     */
    public final Object application;
    public final Object context;
    public final Object database;

    public RegisterLogSenderTask(SpamMessagePolicyDatabase spamMessagePolicyDatabase) {
        this.database = spamMessagePolicyDatabase;
        this.application = new EntityInsertAdapter(spamMessagePolicyDatabase, 2);
        this.context = new EntityDeleteAdapter(spamMessagePolicyDatabase, 3);
    }

    public RegisterLogSenderTask(RunContext receiverState, Config config, Application application) {
        this.context = receiverState;
        this.database = config;
        this.application = application;
    }

    @Override // tasks.Task
    public final int getPriority() {
        return 0;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // When the context is not ready, the task returns before touching prefs or agreements.
        if (!RunContext.isReady((RunContext) this.context)) {
            return;
        }
        Context context = ((RunContext) this.context).context;
        String appVersionName = MessageChecker.getAppVersionName(context);
        String storedVersion = DatabaseUtils.getPrefs(context).getString("appVersionForInit", "");
        Config config = (Config) this.database;
        // With no stored version, this is the first run: the version is saved and quota reset and
        // listener registration follow.
        if (TextUtils.isEmpty(storedVersion)) {
            context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE).edit().putString("appVersionForInit", appVersionName).apply();
            MessageChecker.resetQuotaIfNeeded(context);
            AnalyticsSetup.registerEventBusListeners(context, config);
        } else if (storedVersion.equals(appVersionName) || TextUtils.isEmpty(appVersionName)) {
            MessageChecker.resetQuotaIfNeeded(context);
            AnalyticsSetup.registerEventBusListeners(context, config);
        } else {
            context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE).edit().putString("appVersionForInit", appVersionName).apply();
        }
        Trace.beginSection("RegisterLogSender sendLog");
        Application application = (Application) this.application;
        AgreementSession agreementSession = new AgreementSession(application, config);
        // Resend agreements that were stored earlier
        for (Map.Entry<String, ?> entry : application.getSharedPreferences("SATerms", Context.MODE_PRIVATE).getAll().entrySet()) {
            String key = entry.getKey();
            // Each SATerms value is read as a Long timestamp, and its key is sent as the agreement
            // key.
            long timestamp = ((Long) entry.getValue()).longValue();
            MessageChecker.logDebug("Send previous agreement, timestamp : " + timestamp);
            DeviceInfo.getInstance().enqueue(new AgreementMessage(agreementSession.config.tid, key, timestamp, new AgreementCallback(agreementSession, key, timestamp)));
        }
        int status = agreementSession.status;
        // Status 3 sends neither a broadcast nor a new agreement.
        if (status != 3) {
            // The broadcast goes only when logLevel is at least 2; status 2 also lists event types
            // 10 and 11, and a logLevel of exactly 2 also creates a flagged LogSender.
            if (MessageChecker.logLevel >= 2) {
                MessageChecker.logDebug("Send broadcast for " + EventTypes.actionFor(status) + ", tid : " + agreementSession.config.tid);
                Intent intent = new Intent();
                intent.setPackage("com.sec.android.diagmonagent");
                intent.setAction(EventTypes.actionFor(status));
                intent.putExtra("tid", agreementSession.config.tid);
                intent.putExtra("agree", false);
                if (status == 2) {
                    ArrayList<Integer> eventTypes = new ArrayList<>();
                    eventTypes.add(10);
                    eventTypes.add(11);
                    intent.putIntegerArrayListExtra("event_type", eventTypes);
                }
                application.sendBroadcast(intent);
                if (MessageChecker.logLevel == 2) {
                    LogSender.create(application, 2, agreementSession.config).flagged = true;
                }
            }
            long timestamp = System.currentTimeMillis();
            MessageChecker.logDebug("Send agreement, timestamp : " + timestamp);
            DeviceInfo.getInstance().enqueue(new AgreementMessage(agreementSession.config.tid, agreementSession.key, timestamp, new AgreementCallback(agreementSession, agreementSession.key, timestamp)));
        }
        // Closes the trace section opened before the agreement work.
        Trace.endSection();
    }
}
