package com.samsung.aasaservice.policy.database;

import dao.AllowKeywordDaoImpl;
import dao.AllowNumberDaoImpl;
import dao.SpamNumberDaoImpl;
import dao.SpamPolicyMigration;
import dao.SpamUrlDaoImpl;

import android.content.Context;

import e.n_2;
import e.o_2;

import helper.DatabaseBuilderHelper;

public abstract class SpamMessagePolicyDatabase extends o_2 {

    public abstract SpamNumberDaoImpl getSpamNumberDao();
    public abstract SpamUrlDaoImpl getSpamUrlDao();
    public abstract AllowNumberDaoImpl getAllowNumberDao();
    public abstract AllowKeywordDaoImpl getAllowKeywordDao();

    public static volatile SpamMessagePolicyDatabase instance;

    /**
     * Synchronized so concurrent first calls build only one database.
     */
    public static synchronized SpamMessagePolicyDatabase getInstance(Context context) {
        if (instance == null) {
            n_2 builder = DatabaseBuilderHelper.databaseBuilder(
                    context.getApplicationContext(),
                    SpamMessagePolicyDatabase.class,
                    "/data/system/.aasa/databases/SpamMessagePolicies");
            // allow queries on the main thread
            builder.i = true;
            // The migration must be registered before build, or opening an older schema fails.
            builder.a(SpamPolicyMigration.MIGRATION);
            instance = (SpamMessagePolicyDatabase) builder.b();
        }

        return instance;
    }

}
