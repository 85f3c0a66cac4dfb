/*
 * Declares the spam-policy database with four DAO getters and builds one shared instance on
 * demand. Because getInstance is synchronized, concurrent first calls build one database at a
 * fixed system path from the application context. That database uses the
 * SpamPolicyConstants.DEFAULT migrations, and later calls return it.
 */
package com.samsung.aasaservice.policy.database;

import spam.data.ObjectHolder;
import spam.data.RegisterLogSenderTask;
import spam.data.SendLogTask;
import spam.data.SpamDatabaseHolder;
import spam.data.SpamPolicyConstants;

import android.content.Context;

import database.DatabaseBuilder;
import database.RoomDatabase;

import helper.DatabaseBuilderHelper;

public abstract class SpamMessagePolicyDatabase extends RoomDatabase {

    public abstract SendLogTask getSpamNumberDao();
    public abstract SpamDatabaseHolder getSpamUrlDao();
    public abstract RegisterLogSenderTask getAllowNumberDao();
    public abstract ObjectHolder getAllowKeywordDao();

    public static volatile SpamMessagePolicyDatabase instance;

    public static synchronized SpamMessagePolicyDatabase getInstance(Context context) {
        if (instance == null) {
            DatabaseBuilder builder = DatabaseBuilderHelper.databaseBuilder(
                    context.getApplicationContext(),
                    SpamMessagePolicyDatabase.class,
                    "/data/system/.aasa/databases/SpamMessagePolicies");
            // allow queries on the main thread
            builder.allowMainThreadQueries = true;
            builder.addMigrations(SpamPolicyConstants.DEFAULT);
            // instance is set only after build() succeeds, so a failing build leaves it null and
            // the next call tries again.
            instance = (SpamMessagePolicyDatabase) builder.build();
        }

        return instance;
    }

}
