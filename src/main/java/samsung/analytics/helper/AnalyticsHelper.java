package samsung.analytics.helper;

import android.app.Application;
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
import schema.BlockedMessageStore;
import schema.LogTypeConverter;

import com.samsung.aasaservice.mmd.blockedmessage.database.BlockedMessageDatabase;

import async.Task;

import persistence.Database;
import persistence.DatabaseBuilder;

import localdb.AnalyticsDatabaseHelper;

import analytics.LogEntry;
import analytics.LogSender;

import jobs.Job;

import log.AasaLogger;

import settings.StorageHolder;
import settings.AnalyticsConfig;
import runtime.RunContext;

import checks.Preconditions;

import util.MessageChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

public final class AnalyticsHelper implements BlockedMessageDao, Job {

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
                    DatabaseBuilder databaseBuilder = Utils.buildDatabase(context.getApplicationContext(), BlockedMessageDatabase.class, "/data/system/.aasa/databases/BlockedMessages");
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
            ((AnalyticsDatabaseHelper) (StorageHolder) this.storage).getWritableDatabase().delete("logs_v2", "timestamp <= 5", null);
        }
    }

    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            AnalyticsHelper helper = new AnalyticsHelper();
            Context appContext = context.getApplicationContext();
            SharedPreferences preferences = appContext.getSharedPreferences("ASKS", 0);
            helper.storage = preferences;
            helper.queue = preferences.edit();
            instance = helper;
        }
        return instance;
    }

    @Override
    public void insert(BlockedMessageRequest blockedMessageRequest) {
        boolean isNumbers = blockedMessageRequest.type == 0;
        Task task;
        BlockedMessageStore messageStore = (BlockedMessageStore) this.storage;
        if (isNumbers) {
            BlockedMessageOperation operation = new BlockedMessageOperation(messageStore, blockedMessageRequest.numbers, 0);
            task = MessageChecker.submit((Database) messageStore.database, operation);
        } else {
            BlockedMessageOperation operation = new BlockedMessageOperation(messageStore, blockedMessageRequest.contents, 1);
            task = MessageChecker.submit((Database) messageStore.database, operation);
        }
        task.addOnCompleteListener(new FutureResultHandler(task, 1), (ExecutorService) this.queue);

        AasaLogger.info("BlockedMessageHelper", "remove requested");
    }

    @Override
    public List queryByNumbers(ArrayList<String> numberArr) {
        ArrayList<BlockedMessageEntry> entries = new ArrayList<>();
        numberArr.forEach(new BlockedMessageLoader(this, entries, 0));
        return (List) entries.stream().map(new ValueMapper(0, this)).collect(Collectors.toList());
    }

    @Override
    public List queryByContents(ArrayList<String> contentArr) {
        ArrayList<BlockedMessageEntry> entries = new ArrayList<>();
        contentArr.forEach(new BlockedMessageLoader(this, entries, 1));
        return (List) entries.stream().map(new ValueMapper(0, this)).collect(Collectors.toList());
    }

    @Override
    public void delete2(BlockedMessageRequest blockedMessageRequest) {
        BlockedMessageEntry messageEntry = new BlockedMessageEntry();
        messageEntry.type = blockedMessageRequest.type == 0 ? 0 : 1;
        messageEntry.numbers = blockedMessageRequest.numbers;
        messageEntry.contents = blockedMessageRequest.contents;
        messageEntry.remoteAddresses = blockedMessageRequest.remoteAddresses;
        BlockedMessageStore blockedMessageStore = (BlockedMessageStore) this.storage;
        BlockedMessageOperation operation = new BlockedMessageOperation(blockedMessageStore, messageEntry, 2);
        Task task = MessageChecker.submit((Database) blockedMessageStore.database, operation);
        task.addOnCompleteListener(new FutureResultHandler(task, 0), (ExecutorService) this.queue);

        AasaLogger.info("BlockedMessageHelper", "insert requested");
    }

    @Override
    public int getType() {
        return 0;
    }

    public void insertLog(LogEntry logEntry) {
        SQLiteDatabase writableDatabase = ((AnalyticsDatabaseHelper) (StorageHolder) this.storage).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("timestamp", logEntry.timestamp);
        contentValues.put("data", logEntry.data);
        contentValues.put("logtype", LogTypeConverter.convert(logEntry.type));
        writableDatabase.insert("logs_v2", null, contentValues);
    }

    public LinkedBlockingQueue queryLogs(String query) {
        LinkedBlockingQueue linkedBlockingQueue = (LinkedBlockingQueue) this.queue;
        linkedBlockingQueue.clear();
        SQLiteDatabase readableDatabase = ((AnalyticsDatabaseHelper) (StorageHolder) this.storage).getReadableDatabase();
        Cursor actual = readableDatabase.rawQuery(query, null);

        while (actual.moveToNext()) {
            LogEntry rdoEntry = new LogEntry();
            rdoEntry.id = actual.getString(actual.getColumnIndex("_id"));
            rdoEntry.data = actual.getString(actual.getColumnIndex("data"));
            rdoEntry.timestamp = actual.getLong(actual.getColumnIndex("timestamp"));
            int type = actual.getString(actual.getColumnIndex("logtype")).equals("dvc") ? 1 : 2;
            rdoEntry.type = type;
            linkedBlockingQueue.add(rdoEntry);
        }

        actual.close();
        return linkedBlockingQueue;
    }

    @Override
    public void run() {
        RunContext runContext = (RunContext) this.queue;
        if (!RunContext.isReady(runContext)) {
            return;
        }

        Context context = (Context) runContext.context;
        boolean isSupportedPlayServices = 710000000 <= MessageChecker.getPlayServicesVersion(context);

        AnalyticsConfig config = (AnalyticsConfig) runContext.config;

        Map<String, String> dataMap = (Map) this.storage;

        if (!isSupportedPlayServices) {
            boolean isAgreed = config.consent.isAgreed();
            if (!isAgreed) {
                MessageChecker.log("user do not agree");
                return;
            }

            dataMap.remove("pd");
            dataMap.remove("ps");
        }

        if (dataMap != null && !dataMap.isEmpty()) {
            if (MessageChecker.logLevel < 2) {
                // no device id is available here, so below log level 2 nothing is sent
                String well = null;
                if (TextUtils.isEmpty(well)) {
                    String log = "did is empty";
                    MessageChecker.log(log);
                    return;
                }
            }

            String eventType = dataMap.get("t");
            if ("pp".equals(eventType)) {
                dataMap.remove("t");

                SharedPreferences props = context.getSharedPreferences("SAProperties", 0);
                for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                    if (TextUtils.isEmpty(entry.getValue())) {
                        props.edit().remove(entry.getKey()).apply();
                    } else {
                        props.edit().putString(entry.getKey(), entry.getValue()).apply();
                    }
                }

                Utils.updateProperties(context, config);
                return;
            }

            if ("ev".equals(eventType)) {
                String et = dataMap.get("et");
                boolean isBadEventCode = (et == null) ? false : (et.equals(String.valueOf(10)) || et.equals(String.valueOf(11)));
                if (isBadEventCode) {
                    SharedPreferences props = context.getSharedPreferences("SAProperties", 0);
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
                        dataMap.put("cd", Utils.encode(cd, 2));
                    }
                }
            }

            LogSender sender = LogSender.create((Application) runContext.application, MessageChecker.logLevel, config);
            sender.send(dataMap);
        } else {
            MessageChecker.log("Failure to send Logs : No data");
        }
    }
}
