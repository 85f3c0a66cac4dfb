/*
 * Keeps four policy tables in a Room database in step with policies supplied as SearchQuery
 * objects, by type: 0 spam number, 1 spam URL, 2 allow number, 3 allow keyword. updatePolicy
 * treats the query's fetchCount as the policy version and compares it with the version stored in
 * preferences. If the query's version is newer, it maps the results to entities tagged with that
 * version and inserts them in one transaction. It then runs the delete statement in a second
 * transaction and saves the new version. The DAO holders and prefStore are assigned from outside
 * and must be set before updatePolicy runs. DispatchTask type 1 calls it for all four types.
 */
package aasa.policy;

import spam.data.ObjectHolder;
import spam.data.RegisterLogSenderTask;
import spam.data.SendLogTask;
import spam.data.SpamDatabaseHolder;
import search.SearchQuery;
import log.AasaLogger;
import database.RoomDatabase;
import database.SharedStatement;
import schema.EntityDeleteAdapter;
import schema.EntityInsertAdapter;
import sqlite.BoundStatement;
import samsung.analytics.helper.AnalyticsHelper;

import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class SpamPolicyDbController {
   public final ExecutorService executor = Executors.newSingleThreadExecutor();
   public final SearchQuery spamNumberPolicy;
   public final SearchQuery spamUrlPolicy;
   public final SearchQuery allowNumberPolicy;
   public final SearchQuery allowKeywordPolicy;
   /**
    * Each DAO holder carries a RoomDatabase, an insert adapter and a delete statement under its
    * own field names, e.g. spamNumberDao uses logInfo, sender and event; updatePolicy casts them
    * accordingly.
    */
   public SendLogTask spamNumberDao;
   public SpamDatabaseHolder spamUrlDao;
   public RegisterLogSenderTask allowNumberDao;
   public ObjectHolder allowKeywordDao;
   /**
    * storage is read as SharedPreferences and queue used as its Editor, both keyed by the per-type
    * version names.
    */
   public AnalyticsHelper prefStore;

   public SpamPolicyDbController(SearchQuery spamNumberPolicy, SearchQuery spamUrlPolicy, SearchQuery allowNumberPolicy, SearchQuery allowKeywordPolicy) {
      this.spamNumberPolicy = spamNumberPolicy;
      this.spamUrlPolicy = spamUrlPolicy;
      this.allowNumberPolicy = allowNumberPolicy;
      this.allowKeywordPolicy = allowKeywordPolicy;
   }

   /**
    * Maps types 0 to 3 to their queries and returns null for any other type.
    */
   public final SearchQuery getPolicy(int type) {
      if (type != 0) {
         if (type != 1) {
            return type != 2 ? (type != 3 ? null : this.allowKeywordPolicy) : this.allowNumberPolicy;
         } else {
            return this.spamUrlPolicy;
         }
      } else {
         return this.spamNumberPolicy;
      }
   }

   public final void updatePolicy(int type) {
      AasaLogger.info("SpamPolicyDbControllerImpl", "[START] updatePolicy");
      AnalyticsHelper prefs = this.prefStore;
      String key;
      // Each type has its own preferences key, so versions are tracked independently.
      if (type != 0) {
         if (type != 1) {
            if (type != 2) {
               if (type != 3) {
                  key = null;
               } else {
                  key = "ALLOW_KEYWORD_POLICY_VERSION";
               }
            } else {
               key = "ALLOW_NUMBER_POLICY_VERSION";
            }
         } else {
            key = "SPAM_URL_POLICY_VERSION";
         }
      } else {
         key = "SPAM_NUMBER_POLICY_VERSION";
      }

      int deleted = 0;
      // A type never stored reads as 0, so any positive version counts as newer.
      int storedVersion = ((SharedPreferences)prefs.storage).getInt(key, 0);
      // Equal or older versions stop here, e.g. stored 5 and query 5 logs an error and returns;
      // query 6 proceeds.
      if (this.getPolicy(type).fetchCount() <= storedVersion) {
         AasaLogger.error("SpamPolicyDbControllerImpl", "low or same version / " + type);
         return;
      }

      SearchQuery policy = this.getPolicy(type);
      Collection entries = policy.fetchResults();
      // This version is tagged onto every entity, so the new rows can be told apart from older
      // ones.
      int policyVersion = policy.fetchCount();
      List inserted;
      if (type != 0) {
         if (type != 1) {
            if (type != 2) {
               if (type != 3) {
                  inserted = Collections.EMPTY_LIST;
               } else {
                  ObjectHolder dao = this.allowKeywordDao;
                  // Allow keywords become SpamPhoneInfo entities. checkThread runs before the
                  // transaction opens, and the insert commits only if insertAll returns without
                  // throwing.
                  List entities = (List)entries.stream().map(new PolicyMapper(policyVersion, 0)).collect(Collectors.toList());
                  RoomDatabase database = (RoomDatabase)dao.value;
                  database.checkThread();
                  database.beginTransaction();
                  try {
                     // insertAll returns a list whose size is logged as the inserted count.
                     inserted = ((EntityInsertAdapter)dao.store).insertAll(entities);
                     database.setTransactionSuccessful();
                  } finally {
                     database.endTransaction();
                  }
               }
            } else {
               RegisterLogSenderTask dao = this.allowNumberDao;
               // Allow numbers become SpamUrlInfo entities (mapper code 3).
               List entities = (List)entries.stream().map(new PolicyMapper(policyVersion, 3)).collect(Collectors.toList());
               RoomDatabase database = (RoomDatabase)dao.database;
               database.checkThread();
               database.beginTransaction();
               try {
                  inserted = ((EntityInsertAdapter)dao.application).insertAll(entities);
                  database.setTransactionSuccessful();
               } finally {
                  database.endTransaction();
               }
            }
         } else {
            SpamDatabaseHolder dao = this.spamUrlDao;
            // Spam URLs become SpamUrlEntry entities (mapper code 1).
            List entities = (List)entries.stream().map(new PolicyMapper(policyVersion, 1)).collect(Collectors.toList());
            RoomDatabase database = (RoomDatabase)dao.cache;
            database.checkThread();
            database.beginTransaction();
            try {
               inserted = ((EntityInsertAdapter)dao.dao).insertAll(entities);
               database.setTransactionSuccessful();
            } finally {
               database.endTransaction();
            }
         }
      } else {
         SendLogTask dao = this.spamNumberDao;
         // Spam numbers become SpamNumberInfo entities (mapper code 2).
         List entities = (List)entries.stream().map(new PolicyMapper(policyVersion, 2)).collect(Collectors.toList());
         RoomDatabase database = (RoomDatabase)dao.logInfo;
         database.checkThread();
         database.beginTransaction();
         try {
            inserted = ((EntityInsertAdapter)dao.sender).insertAll(entities);
            database.setTransactionSuccessful();
         } finally {
            database.endTransaction();
         }
      }

      long insertedCount = inserted.size();
      // The version is read from the query again and bound into the delete, e.g. 7 after rows
      // tagged 7 were inserted.
      int version = this.getPolicy(type).fetchCount();
      // Remove rows that do not belong to the new policy version
      if (type != 0) {
         if (type != 1) {
            if (type != 2) {
               if (type == 3) {
                  ObjectHolder dao = this.allowKeywordDao;
                  RoomDatabase database = (RoomDatabase)dao.value;
                  database.checkThread();
                  SharedStatement statement = (EntityDeleteAdapter)dao.next;
                  BoundStatement bound = statement.acquire();
                  // The version fills parameter 1 of the shared delete statement acquired just
                  // above.
                  bound.bind(version, 1);
                  // The outer finally releases the statement even if the delete or its transaction
                  // fails, so the shared statement can be acquired again.
                  try {
                     // Insert and delete run in separate transactions: if the delete fails, the
                     // new rows stay and the stored version is unchanged, so the next call repeats
                     // the whole update.
                     database.beginTransaction();
                     try {
                        deleted = bound.executeDelete();
                        database.setTransactionSuccessful();
                     } finally {
                        database.endTransaction();
                     }
                  } finally {
                     statement.release(bound);
                  }
               }
            } else {
               RegisterLogSenderTask dao = this.allowNumberDao;
               RoomDatabase database = (RoomDatabase)dao.database;
               database.checkThread();
               SharedStatement statement = (EntityDeleteAdapter)dao.context;
               BoundStatement bound = statement.acquire();
               bound.bind(version, 1);
               try {
                  database.beginTransaction();
                  try {
                     deleted = bound.executeDelete();
                     database.setTransactionSuccessful();
                  } finally {
                     database.endTransaction();
                  }
               } finally {
                  statement.release(bound);
               }
            }
         } else {
            SpamDatabaseHolder dao = this.spamUrlDao;
            RoomDatabase database = (RoomDatabase)dao.cache;
            database.checkThread();
            SharedStatement statement = (EntityDeleteAdapter)dao.database;
            BoundStatement bound = statement.acquire();
            bound.bind(version, 1);
            try {
               database.beginTransaction();
               try {
                  deleted = bound.executeDelete();
                  database.setTransactionSuccessful();
               } finally {
                  database.endTransaction();
               }
            } finally {
               statement.release(bound);
            }
         }
      } else {
         SendLogTask dao = this.spamNumberDao;
         RoomDatabase database = (RoomDatabase)dao.logInfo;
         database.checkThread();
         SharedStatement statement = (EntityDeleteAdapter)dao.event;
         BoundStatement bound = statement.acquire();
         bound.bind(version, 1);
         try {
            database.beginTransaction();
            try {
               deleted = bound.executeDelete();
               database.setTransactionSuccessful();
            } finally {
               database.endTransaction();
            }
         } finally {
            statement.release(bound);
         }
      }

      // Deleted stays 0 when no delete branch ran.
      AasaLogger.info("SpamPolicyDbControllerImpl", "inserted " + insertedCount + " rows / deleted " + deleted + " rows from " + type);
      AnalyticsHelper endPrefs = this.prefStore;
      String endKey;
      if (type != 0) {
         if (type != 1) {
            if (type != 2) {
               if (type != 3) {
                  endKey = null;
               } else {
                  endKey = "ALLOW_KEYWORD_POLICY_VERSION";
               }
            } else {
               endKey = "ALLOW_NUMBER_POLICY_VERSION";
            }
         } else {
            endKey = "SPAM_URL_POLICY_VERSION";
         }
      } else {
         endKey = "SPAM_NUMBER_POLICY_VERSION";
      }

      // The version is saved only after both database steps finish, e.g. stored 5 and query 7
      // saves 7, so a second call with 7 returns early; apply() writes it asynchronously.
      int newVersion = this.getPolicy(type).fetchCount();
      SharedPreferences.Editor editor = (SharedPreferences.Editor)endPrefs.queue;
      editor.putInt(endKey, newVersion);
      editor.apply();
      AasaLogger.info("SpamPolicyDbControllerImpl", "[END] updatePolicy");
   }
}
