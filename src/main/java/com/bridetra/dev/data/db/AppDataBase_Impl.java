/*
 * Concrete Room database that AppDataBase loads by reflection. createOpenHelper gives Room a
 * delegate for schema version 2. That delegate creates both tables and records the schema identity
 * hash, drops them, and removes FTS sync triggers before a migration. After migrating, it checks
 * that each table has exactly the expected columns. The invalidation tracker watches the same two
 * tables, and clearAllTables empties them in one transaction. Each DAO getter builds its
 * implementation once per database under this object's lock.
 */
package com.bridetra.dev.data.db;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class AppDataBase_Impl extends AppDataBase {
  /**
   * Volatile so that the unlocked first read in the getter sees a fully constructed DAO.
   */
  private volatile MyCyrozoListDao _myCyrozoListInfoDao;

  private volatile ShootNumberDao _shootNumberDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version: a file at version 1 goes through the registered migration and
    // then through onValidateSchema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The column types, nullability and primary keys here must match onValidateSchema exactly,
        // or validation fails when the database opens.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tb_info_of_myzukan_list` (`id` TEXT NOT NULL, `linne_id` TEXT, `name` TEXT, `kinds` INTEGER, `certainty_factor` TEXT, `image_id` TEXT, `location` TEXT, `date_time` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `tb_number_of_shooting` (`shoot_date` TEXT NOT NULL, `allow_number` INTEGER NOT NULL, `shoot_number` INTEGER NOT NULL, PRIMARY KEY(`shoot_date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // On later opens Room reads this row back and compares it with the identity hash passed at
        // the end of this constructor call.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7e23c90d9d5ca14ab7895ebf0f6c6b75')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the two entity tables are dropped; room_master_table is kept.
        db.execSQL("DROP TABLE IF EXISTS `tb_info_of_myzukan_list`");
        db.execSQL("DROP TABLE IF EXISTS `tb_number_of_shooting`");
        // The loop only checks that each registered callback is non-null and calls nothing on it.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((RoomDatabase.Callback) mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((RoomDatabase.Callback) mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stored before the tracker is set up so that the tracker and later work use this open
        // connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((RoomDatabase.Callback) mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Drop the FTS content sync triggers before migrating
        final ArrayList<String> _triggers = new ArrayList<String>();
        // The cursor is fully read and closed before any DROP statement runs.
        final Cursor _cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
          while (_cursor.moveToNext()) {
            _triggers.add(_cursor.getString(0));
          }
        } finally {
          _cursor.close();
        }
        for (String _trigger : _triggers) {
          // Only triggers with the FTS sync prefix are dropped and any other trigger is kept.
          // Neither table here is an FTS table.
          if (_trigger.startsWith("room_fts_content_sync_")) {
            db.execSQL("DROP TRIGGER IF EXISTS " + _trigger);
          }
        }
      }

      // Nothing needs rebuilding after a migration, so this is left empty.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsTbInfoOfMyzukanList = new HashMap<String, TableInfo.Column>(8);
        // For each column, the fourth argument is its place in the primary key (1 for id, 0 for
        // the others) and the fifth says no default value is expected.
        _columnsTbInfoOfMyzukanList.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsTbInfoOfMyzukanList.put("linne_id", new TableInfo.Column("linne_id", "TEXT", false, 0, null, 1));
        _columnsTbInfoOfMyzukanList.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsTbInfoOfMyzukanList.put("kinds", new TableInfo.Column("kinds", "INTEGER", false, 0, null, 1));
        _columnsTbInfoOfMyzukanList.put("certainty_factor", new TableInfo.Column("certainty_factor", "TEXT", false, 0, null, 1));
        _columnsTbInfoOfMyzukanList.put("image_id", new TableInfo.Column("image_id", "TEXT", false, 0, null, 1));
        _columnsTbInfoOfMyzukanList.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, 1));
        _columnsTbInfoOfMyzukanList.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbInfoOfMyzukanList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbInfoOfMyzukanList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbInfoOfMyzukanList = new TableInfo("tb_info_of_myzukan_list", _columnsTbInfoOfMyzukanList, _foreignKeysTbInfoOfMyzukanList, _indicesTbInfoOfMyzukanList);
        // Reads the table's real shape from the file. Any difference, such as a missing linne_id,
        // returns a failed result that lists both the expected and found shapes.
        final TableInfo _existingTbInfoOfMyzukanList = TableInfo.read(db, "tb_info_of_myzukan_list");
        if (!_infoTbInfoOfMyzukanList.equals(_existingTbInfoOfMyzukanList)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_info_of_myzukan_list(com.bridetra.dev.data.db.MyCyrozoListInfo).\n"
                  + " Expected:\n" + _infoTbInfoOfMyzukanList + "\n"
                  + " Found:\n" + _existingTbInfoOfMyzukanList);
        }
        final HashMap<String, TableInfo.Column> _columnsTbNumberOfShooting = new HashMap<String, TableInfo.Column>(3);
        // All three columns here are NOT NULL, unlike the list table, where only id is.
        _columnsTbNumberOfShooting.put("shoot_date", new TableInfo.Column("shoot_date", "TEXT", true, 1, null, 1));
        _columnsTbNumberOfShooting.put("allow_number", new TableInfo.Column("allow_number", "INTEGER", true, 0, null, 1));
        _columnsTbNumberOfShooting.put("shoot_number", new TableInfo.Column("shoot_number", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbNumberOfShooting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbNumberOfShooting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbNumberOfShooting = new TableInfo("tb_number_of_shooting", _columnsTbNumberOfShooting, _foreignKeysTbNumberOfShooting, _indicesTbNumberOfShooting);
        final TableInfo _existingTbNumberOfShooting = TableInfo.read(db, "tb_number_of_shooting");
        if (!_infoTbNumberOfShooting.equals(_existingTbNumberOfShooting)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_number_of_shooting(com.bridetra.dev.data.db.ShootNumber).\n"
                  + " Expected:\n" + _infoTbNumberOfShooting + "\n"
                  + " Found:\n" + _existingTbNumberOfShooting);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7e23c90d9d5ca14ab7895ebf0f6c6b75", "7c30bf1bb557cd4222c466117eb5b3e1");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Checked only after the callback is built, before the factory uses the context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The helper receives the file name and the callback above.
    return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build());
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The shadow-table and view maps are empty because there are no FTS tables or views; only the
    // two named tables are watched for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tb_info_of_myzukan_list","tb_number_of_shooting");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_info_of_myzukan_list`");
      _db.execSQL("DELETE FROM `tb_number_of_shooting`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction, outside the transaction, so the cleared state is checkpointed
      // into the main database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when a transaction the caller
      // opened is still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Neither DAO needs type converters, so each maps to an empty list.
    _typeConvertersMap.put(MyCyrozoListDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ShootNumberDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public MyCyrozoListDao myCyrozoListInfoDao() {
    // Fast path without locking. The synchronized block checks again, so two threads racing here
    // still create only one DAO.
    if (_myCyrozoListInfoDao != null) {
      return _myCyrozoListInfoDao;
    } else {
      synchronized(this) {
        if(_myCyrozoListInfoDao == null) {
          _myCyrozoListInfoDao = new MyCyrozoListInfoDao_Impl(this);
        }
        return _myCyrozoListInfoDao;
      }
    }
  }

  @Override
  public ShootNumberDao shootNumberDao() {
    // Same check-lock-recheck pattern as myCyrozoListInfoDao.
    if (_shootNumberDao != null) {
      return _shootNumberDao;
    } else {
      synchronized(this) {
        if(_shootNumberDao == null) {
          _shootNumberDao = new ShootNumberDao_Impl(this);
        }
        return _shootNumberDao;
      }
    }
  }
}
