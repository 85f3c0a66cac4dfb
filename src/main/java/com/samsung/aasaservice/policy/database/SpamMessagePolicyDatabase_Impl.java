package com.samsung.aasaservice.policy.database;

import app.schema.DatabaseSchemaDelegate;
import schema.EntityDeleteAdapter;
import schema.EntityInsertAdapter;

import dao.AllowKeywordDaoImpl;
import dao.AllowNumberDaoImpl;
import dao.SpamNumberDaoImpl;
import dao.SpamUrlDaoImpl;

import android.content.Context;

import e.b_2;
import e.k;

import h.a_2;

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
  public volatile SpamNumberDaoImpl _spamNumberDao;

  public volatile SpamUrlDaoImpl _spamUrlDao;

  public volatile AllowNumberDaoImpl _allowNumberDao;

  public volatile AllowKeywordDaoImpl _allowKeywordDao;

  @Override
  public final k d() {
    // No shadow tables or views; the tracker watches the four policy tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new k(this,
        _shadowTablesMap,
        _viewTables,
        "SpamNumberInfo","SpamUrlInfo","AllowNumberInfo","AllowKeywordInfo");
  }

  @Override
  public final a_2 e(
      final b_2 configuration) {
    // Schema identity hashes; changing the tables without updating them breaks opening existing
    // databases.
    final W.b_2 _openCallback = new W.b_2(configuration, new DatabaseSchemaDelegate(this), "84f2fffddbca375e6e96a62dcb2f2fad", "8bf5b2bf6d92283bdd570201d630c8e1");
    final Context context = configuration.a; t0.a_2.d(context, "context"); return new i.g_2(context, configuration.b, _openCallback);
  }

  @Override
  public final List f(
      final LinkedHashMap autoMigrationSpecs) {
    // No automatic migrations; schema changes go through SpamPolicyMigration.
    return new ArrayList<>();
  }

  @Override
  public final Set h() {
    final Set _requiredAutoMigrationSpecs = new HashSet<>();
    return _requiredAutoMigrationSpecs;
  }

  @Override
  public final Map i() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each of the four DAOs is registered with no type converters.
    _typeConvertersMap.put(SpamNumberDaoImpl.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SpamUrlDaoImpl.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AllowNumberDaoImpl.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AllowKeywordDaoImpl.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  // Each DAO getter uses double-checked locking on this; the volatile fields keep the unlocked
  // read correct.
  @Override
  public final AllowKeywordDaoImpl getAllowKeywordDao() {
    if (_allowKeywordDao != null) {
      return _allowKeywordDao;
    } else {
      synchronized(this) {
        if(_allowKeywordDao == null) {
          _allowKeywordDao = new AllowKeywordDaoImpl (this);
        }
        return _allowKeywordDao;
      }
    }
  }

  @Override
  public final AllowNumberDaoImpl getAllowNumberDao() {
    if (_allowNumberDao != null) {
      return _allowNumberDao;
    } else {
      synchronized(this) {
        if(_allowNumberDao == null) {
          _allowNumberDao = new AllowNumberDaoImpl (this);
        }
        return _allowNumberDao;
      }
    }
  }

  @Override
  public final SpamNumberDaoImpl getSpamNumberDao() {
    if (_spamNumberDao != null) {
      return _spamNumberDao;
    } else {
      synchronized(this) {
        if(_spamNumberDao == null) {
          // Fields are set before the volatile write publishes the DAO, so readers see it
          // complete.
          final SpamNumberDaoImpl dao = new SpamNumberDaoImpl();
          dao.database = this;
          // Adapter variants 3 and 4 select this DAO's insert and delete statements.
          dao.insertAdapter = new EntityInsertAdapter(this, 3);
          dao.deleteAdapter = new EntityDeleteAdapter(this, 4);
          _spamNumberDao = dao;
        }
        return _spamNumberDao;
      }
    }
  }

  @Override
  public final SpamUrlDaoImpl getSpamUrlDao() {
    if (_spamUrlDao != null) {
      return _spamUrlDao;
    } else {
      synchronized(this) {
        if(_spamUrlDao == null) {
          _spamUrlDao = new SpamUrlDaoImpl (this);
        }
        return _spamUrlDao;
      }
    }
  }
}
