package samsung.analytics.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import welrolin.BlockedMessageDao;
import welrolin.BlockedMessageLoader;
import welrolin.BlockedMessageRequest;
import welrolin.FutureResultHandler;
import welrolin.ValueMapper;

import app.schema.BlockedMessageEntry;
import schema.BlockedMessageOperation;
import schema.BlockedMessageDaoImpl;
import schema.LogTypeConverter;

import com.samsung.aasaservice.mmd.blockedmessage.database.BlockedMessageDatabase;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ListenableFuture;

import database.DatabaseBuilder;

import helper.DatabaseBuilderHelper;

import localdb.AnalyticsDatabaseHelper;

import analytics.core.LogEntry;
import analytics.LogSender;

import tasks.Task;

import log.AasaLogger;

import settings.Config;
import runtime.RunContext;

import analytics.MessageChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

public final class AnalyticsHelper implements BlockedMessageDao, Task {

    public static AnalyticsHelper instance;
    public Object storage;
    public Object queue;

    public AnalyticsHelper() {
    }

    // type 4 opens the analytics log database, any other type the blocked message database
    public AnalyticsHelper(Context context, int type) {
        if (type != 4) {
            BlockedMessageDatabase database;
            synchronized (BlockedMessageDatabase.class) {
                if (BlockedMessageDatabase.instance != null) {
                    database = BlockedMessageDatabase.instance;
                } else {
                    DatabaseBuilder databaseBuilder = DatabaseBuilderHelper.databaseBuilder(context.getApplicationContext(), BlockedMessageDatabase.class, "/data/system/.aasa/databases/BlockedMessages");
                    databaseBuilder.allowMainThreadQueries = true;
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Preconditions.checkNotNull(executor, "executor");
                    databaseBuilder.queryExecutor = executor;
                    BlockedMessageDatabase.instance = (BlockedMessageDatabase) databaseBuilder.build();
                    database = BlockedMessageDatabase.instance;
                }
            }

            this.storage = database.getBlockedMessageDao();
            this.queue = Executors.newSingleThreadExecutor();
        } else {
            AnalyticsDatabaseHelper databaseHelper = new AnalyticsDatabaseHelper(context, "SamsungAnalytics.db", null, 1);
            this.queue = new LinkedBlockingQueue<>();
            this.storage = databaseHelper;
            databaseHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS logs_v2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, logtype TEXT, data TEXT)");
            ((AnalyticsDatabaseHelper) this.storage).getWritableDatabase().delete("logs_v2", "timestamp <= 5", null);
        }
    }

    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            AnalyticsHelper helper = new AnalyticsHelper();
            Context appContext = context.getApplicationContext();
            SharedPreferences preferences = appContext.getSharedPreferences("ASKS", Context.MODE_PRIVATE);
            helper.storage = preferences;
            helper.queue = preferences.edit();
            instance = helper;
        }
        return instance;
    }

    @Override
    public void remove(BlockedMessageRequest request) {
        boolean isNumbers = request.kind == 0;
        ListenableFuture task;
        BlockedMessageDaoImpl messageStore = (BlockedMessageDaoImpl) this.storage;
        if (isNumbers) {
            BlockedMessageOperation operation = new BlockedMessageOperation(messageStore, request.number, 0);
            task = MessageChecker.submitTransaction(messageStore.database, operation);
        } else {
            BlockedMessageOperation operation = new BlockedMessageOperation(messageStore, request.content, 1);
            task = MessageChecker.submitTransaction(messageStore.database, operation);
        }
        task.addListener(new FutureResultHandler(task, 1), (ExecutorService) this.queue);

        AasaLogger.info("BlockedMessageHelper", "remove requested");
    }

    @Override
    public List queryByContents(ArrayList contents) {
        ArrayList<BlockedMessageEntry> entries = new ArrayList<>();
        contents.forEach(new BlockedMessageLoader(this, entries, 0));
        return (List) entries.stream().map(new ValueMapper(0, this)).collect(Collectors.toList());
    }

    @Override
    public List queryByNumbers(ArrayList numbers) {
        ArrayList<BlockedMessageEntry> entries = new ArrayList<>();
        numbers.forEach(new BlockedMessageLoader(this, entries, 1));
        return (List) entries.stream().map(new ValueMapper(0, this)).collect(Collectors.toList());
    }

    @Override
    public void save(BlockedMessageRequest request) {
        BlockedMessageEntry messageEntry = new BlockedMessageEntry();
        messageEntry.blockType = request.kind == 0 ? 0 : 1;
        messageEntry.senderNumber = request.number;
        messageEntry.blockContent = request.content;
        messageEntry.pid = request.pid;
        BlockedMessageDaoImpl blockedMessageStore = (BlockedMessageDaoImpl) this.storage;
        BlockedMessageOperation operation = new BlockedMessageOperation(blockedMessageStore, messageEntry, 2);
        ListenableFuture task = MessageChecker.submitTransaction(blockedMessageStore.database, operation);
        task.addListener(new FutureResultHandler(task, 0), (ExecutorService) this.queue);

        AasaLogger.info("BlockedMessageHelper", "insert requested");
    }

    @Override
    public int getPriority() {
        return 0;
    }

    public void insertLog(LogEntry logEntry) {
        SQLiteDatabase writableDatabase = ((AnalyticsDatabaseHelper) this.storage).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("timestamp", logEntry.timestamp);
        values.put("data", logEntry.data);
        values.put("logtype", LogTypeConverter.convert(logEntry.type));
        writableDatabase.insert("logs_v2", null, values);
    }

    public LinkedBlockingQueue queryLogs(String query) {
        LinkedBlockingQueue logs = (LinkedBlockingQueue) this.queue;
        logs.clear();
        SQLiteDatabase readableDatabase = ((AnalyticsDatabaseHelper) this.storage).getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(query, null);

        while (cursor.moveToNext()) {
            LogEntry entry = new LogEntry();
            entry.id = cursor.getString(cursor.getColumnIndex("_id"));
            entry.data = cursor.getString(cursor.getColumnIndex("data"));
            entry.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            entry.type = cursor.getString(cursor.getColumnIndex("logtype")).equals("dvc") ? 1 : 2;
            logs.add(entry);
        }

        cursor.close();
        return logs;
    }

    @Override
    public void run() {
        RunContext runContext = (RunContext) this.queue;
        if (!RunContext.isReady(runContext)) {
            return;
        }

        Context context = runContext.context;
        boolean isDiagmonSupported = 710000000 <= MessageChecker.getDiagmonVersionCode(context);

        Config config = runContext.config;

        Map<String, String> dataMap = (Map) this.storage;

        if (!isDiagmonSupported) {
            if (!config.consent.isAgreed()) {
                MessageChecker.logDebug("user do not agree");
                return;
            }

            dataMap.remove("pd");
            dataMap.remove("ps");
        }

        if (dataMap != null && !dataMap.isEmpty()) {
            if (MessageChecker.logLevel < 2) {
                // no device id is available here, so below log level 2 nothing is sent
                String deviceId = null;
                if (TextUtils.isEmpty(deviceId)) {
                    MessageChecker.logDebug("did is empty");
                    return;
                }
            }

            String eventType = dataMap.get("t");
            if ("pp".equals(eventType)) {
                dataMap.remove("t");

                SharedPreferences props = context.getSharedPreferences("SAProperties", Context.MODE_PRIVATE);
                for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                    if (TextUtils.isEmpty(entry.getValue())) {
                        props.edit().remove(entry.getKey()).apply();
                    } else {
                        props.edit().putString(entry.getKey(), entry.getValue()).apply();
                    }
                }

                AnalyticsUtils.updateProperties(context, config);
                return;
            }

            if ("ev".equals(eventType)) {
                String et = dataMap.get("et");
                boolean isBadEventCode = (et == null) ? false : (et.equals(String.valueOf(10)) || et.equals(String.valueOf(11)));
                if (isBadEventCode) {
                    SharedPreferences props = context.getSharedPreferences("SAProperties", Context.MODE_PRIVATE);
                    String guid = props.getString("guid", "");

                    if (!TextUtils.isEmpty(guid)) {
                        String cd = dataMap.get("cd");
                        Map<String, String> cdMap;

                        if (TextUtils.isEmpty(cd)) {
                            cdMap = new HashMap();
                        } else {
                            cdMap = new HashMap<>();
                            String[] cdArr = cd.split("\u0004");
                            for (String v : cdArr) {
                                String[] vArr = v.split("\u0005");
                                if (vArr.length > 1) {
                                    cdMap.put(vArr[0], vArr[1]);
                                }
                            }
                        }

                        cdMap.put("guid", guid);
                        cd = MessageChecker.toJson(cdMap);
                        dataMap.put("cd", AnalyticsUtils.encode(cd, 2));
                    }
                }
            }

            LogSender sender = LogSender.create(runContext.application, MessageChecker.logLevel, config);
            sender.send(dataMap);
        } else {
            MessageChecker.logDebug("Failure to send Logs : No data");
        }
    }
}
