/*
 * Concrete spam-policy database. It tracks invalidation for four tables: spam numbers, spam URLs,
 * allowed numbers and allowed keywords. It opens through a helper built from the configuration's
 * context and name, with a schema delegate and two identity hashes, and lists its four DAO classes
 * with no type converters. Each DAO getter creates its DAO once, using double-checked locking on
 * this instance, and stores it in a volatile field so later calls return it without locking. All
 * four getters share that one monitor, so building one DAO briefly blocks first calls to the
 * others.
 */
package com.samsung.aasaservice.policy.database;

import app.schema.DatabaseSchemaDelegate;
import schema.EntityDeleteAdapter;
import schema.EntityInsertAdapter;

import spam.data.ObjectHolder;
import spam.data.RegisterLogSenderTask;
import spam.data.SendLogTask;
import spam.data.SpamDatabaseHolder;

import android.content.Context;

import database.DatabaseConfiguration;
import database.DatabaseOpenHelper;
import database.FrameworkOpenHelper;
import database.InvalidationTracker;
import database.OpenCallback;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpamMessagePolicyDatabase_Impl extends SpamMessagePolicyDatabase {
  // Each of these four fields caches one DAO and stays null until its getter first runs.
  public volatile SendLogTask _spamNumberDao;

  public volatile SpamDatabaseHolder _spamUrlDao;

  public volatile RegisterLogSenderTask _allowNumberDao;

  public volatile ObjectHolder _allowKeywordDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this,
        _shadowTablesMap,
        _viewTables,
        "SpamNumberInfo","SpamUrlInfo","AllowNumberInfo","AllowKeywordInfo");
  }

  @Override
  public final DatabaseOpenHelper createOpenHelper(
      final DatabaseConfiguration configuration) {
    final OpenCallback _openCallback = new OpenCallback(configuration, new DatabaseSchemaDelegate(this), "84f2fffddbca375e6e96a62dcb2f2fad", "8bf5b2bf6d92283bdd570201d630c8e1");
    // A null context in the configuration fails here in Intrinsics, before any helper is built.
    final Context context = configuration.context; Intrinsics.checkNotNullParameter(context, "context"); return new FrameworkOpenHelper(context, configuration.name, _openCallback);
  }

  @Override
  public final List getAutoMigrations(
      final LinkedHashMap autoMigrationSpecs) {
    // No automatic migrations; schema changes go through SpamPolicyConstants.DEFAULT.
    return new ArrayList<>();
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    // A new empty set each call, so no auto-migration specs are required.
    final Set _requiredAutoMigrationSpecs = new HashSet<>();
    return _requiredAutoMigrationSpecs;
  }

  @Override
  public final Map getRequiredTypeConverters() {
    // Each DAO class maps to an empty list, so none of them needs a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SendLogTask.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SpamDatabaseHolder.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(RegisterLogSenderTask.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ObjectHolder.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final ObjectHolder getAllowKeywordDao() {
    if (_allowKeywordDao != null) {
      return _allowKeywordDao;
    } else {
      synchronized(this) {
        // Rechecked inside the lock, so two threads that both saw null build one DAO; its
        // constructor receives this database.
        if(_allowKeywordDao == null) {
          _allowKeywordDao = new ObjectHolder (this);
        }
        return _allowKeywordDao;
      }
    }
  }

  @Override
  public final RegisterLogSenderTask getAllowNumberDao() {
    if (_allowNumberDao != null) {
      return _allowNumberDao;
    } else {
      synchronized(this) {
        if(_allowNumberDao == null) {
          _allowNumberDao = new RegisterLogSenderTask (this);
        }
        return _allowNumberDao;
      }
    }
  }

  @Override
  public final SendLogTask getSpamNumberDao() {
    if (_spamNumberDao != null) {
      return _spamNumberDao;
    } else {
      synchronized(this) {
        if(_spamNumberDao == null) {
          // Unlike the other three DAOs, this one is wired through fields after construction: this
          // database, an insert adapter built with 3 and a delete adapter built with 4. It is
          // stored in the volatile field only once fully wired, so a reader that skips the lock
          // never sees it half set up.
          final SendLogTask dao = new SendLogTask();
          dao.logInfo = this;
          dao.sender = new EntityInsertAdapter(this, 3);
          dao.event = new EntityDeleteAdapter(this, 4);
          _spamNumberDao = dao;
        }
        return _spamNumberDao;
      }
    }
  }

  @Override
  public final SpamDatabaseHolder getSpamUrlDao() {
    if (_spamUrlDao != null) {
      return _spamUrlDao;
    } else {
      synchronized(this) {
        // Same double-checked pattern as the other getters: only the first thread through the lock
        // creates the DAO.
        if(_spamUrlDao == null) {
          _spamUrlDao = new SpamDatabaseHolder (this);
        }
        return _spamUrlDao;
      }
    }
  }
}
