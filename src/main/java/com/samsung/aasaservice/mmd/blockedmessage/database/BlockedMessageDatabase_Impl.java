/*
 * Concrete blocked-message database. It tracks invalidation for one table, BlockedMessage. It
 * opens through a helper built from the configuration's context and name, with a schema delegate
 * and two identity hashes. It reports no automatic migrations and lists its DAO class with no type
 * converters. The DAO is created lazily with double-checked locking on this instance, and the
 * volatile field lets later calls skip the lock.
 */
package com.samsung.aasaservice.mmd.blockedmessage.database;

import schema.BlockedMessageDaoImpl;
import app.schema.DatabaseSchemaDelegate;
import schema.EntityDeleteAdapter;
import schema.EntityInsertAdapter;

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
public final class BlockedMessageDatabase_Impl extends BlockedMessageDatabase {
  public volatile BlockedMessageDaoImpl _blockedMessageDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this,
        _shadowTablesMap,
        _viewTables,
        "BlockedMessage");
  }

  @Override
  public final DatabaseOpenHelper createOpenHelper(
      final DatabaseConfiguration configuration) {
    final OpenCallback _openCallback = new OpenCallback(configuration, new DatabaseSchemaDelegate(this), "e2beec81527c7d627c3b918463212bc7", "2f45503cd96050c58bf82387536f8c5a");
    // A null context in the configuration fails here in Intrinsics, before any helper is built.
    final Context context = configuration.context; Intrinsics.checkNotNullParameter(context, "context"); return new FrameworkOpenHelper(context, configuration.name, _openCallback);
  }

  @Override
  public final List getAutoMigrations(
      final LinkedHashMap autoMigrationSpecs) {
    // A new empty list each call, so no automatic migrations are registered.
    return new ArrayList<>();
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    final Set _requiredAutoMigrationSpecs = new HashSet<>();
    return _requiredAutoMigrationSpecs;
  }

  @Override
  public final Map getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BlockedMessageDaoImpl.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final BlockedMessageDaoImpl getBlockedMessageDao() {
    if (_blockedMessageDao != null) {
      return _blockedMessageDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock, so two threads that both saw null create only one DAO.
        if(_blockedMessageDao == null) {
          // The DAO gets this database, one insert adapter and two delete adapters built with 0
          // and 1. It is assigned to the volatile field only when fully wired, so a thread reading
          // without the lock never sees it half set up.
          final BlockedMessageDaoImpl dao = new BlockedMessageDaoImpl(0);
          dao.database = this;
          dao.insertAdapter = new EntityInsertAdapter(this, 0);
          dao.primaryDeleteAdapter = new EntityDeleteAdapter(this, 0);
          dao.secondaryDeleteAdapter = new EntityDeleteAdapter(this, 1);
          _blockedMessageDao = dao;
        }
        return _blockedMessageDao;
      }
    }
  }
}
