/*
 * Room DAO implementation for the list table. It inserts one entry, deletes one entry by id or all
 * entries, reads pages newest first and counts the rows. The writes reuse prepared statements,
 * either from SharedSQLiteStatement or from the insertion adapter, and each runs in a transaction
 * on the shared RoomDatabase. Every acquired statement and cursor is released in a finally block.
 * Rows map to MyCyrozoListInfo field by field, and SQL NULL stays Java null.
 */
package com.bridetra.dev.data.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class MyCyrozoListInfoDao_Impl implements MyCyrozoListDao {
  public final RoomDatabase __db;

  /**
   * Compiles the INSERT once and binds the entity's fields by position on each use.
   */
  public final EntityInsertionAdapter<MyCyrozoListInfo> __insertionAdapterOfMyCyrozoListInfo;

  /**
   * Shared statements are compiled once and handed out with acquire; release makes them available
   * to the next caller.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MyCyrozoListInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyCyrozoListInfo = new EntityInsertionAdapter<MyCyrozoListInfo>(__db) {
      @Override
      public String createQuery() {
        // Because of OR ABORT, inserting an id that already exists raises a constraint error that
        // reaches the caller, and insert rolls back its transaction.
        return "INSERT OR ABORT INTO `tb_info_of_myzukan_list` (`id`,`linne_id`,`name`,`kinds`,`certainty_factor`,`image_id`,`location`,`date_time`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MyCyrozoListInfo value) {
        // Placeholders are bound in the INSERT's column order. A null field binds SQL NULL, but a
        // null id still fails the NOT NULL primary key.
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.id);
        }
        if (value.linneId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.linneId);
        }
        if (value.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.name);
        }
        if (value.kinds == null) {
          statement.bindNull(4);
        } else {
          // The Integer kinds is unboxed and widened to a long for binding.
          statement.bindLong(4, value.kinds);
        }
        if (value.certaintyFactor == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.certaintyFactor);
        }
        if (value.imageId == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.imageId);
        }
        if (value.location == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.location);
        }
        if (value.dateTime == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.dateTime);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_info_of_myzukan_list WHERE id = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_info_of_myzukan_list";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MyCyrozoListInfo myCyrozoListInfo) {
    // Throws if called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMyCyrozoListInfo.insert(myCyrozoListInfo);
      __db.setTransactionSuccessful();
    } finally {
      // If the insert threw, setTransactionSuccessful was skipped, so endTransaction rolls the
      // transaction back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String id) {
    __db.assertNotSuspendingTransaction();
    // release runs in finally so the shared statement becomes reusable even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and WHERE id = NULL matches no row, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, on both success and failure.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<MyCyrozoListInfo> getPage(final int limit, final int offset) {
    // Rows with equal date_time are ordered by id, so pages neither overlap nor skip rows.
    // date_time is TEXT, so the ordering is by string comparison.
    final String _sql = "SELECT * FROM tb_info_of_myzukan_list order by date_time DESC, id DESC LIMIT ? OFFSET ?";
    // Takes a pooled query with two bind slots; the release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Page n of size limit needs offset n*limit: size 20 and the third page give offset 40.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in the table does not matter; a missing column
      // throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLinneId = CursorUtil.getColumnIndexOrThrow(_cursor, "linne_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfKinds = CursorUtil.getColumnIndexOrThrow(_cursor, "kinds");
      final int _cursorIndexOfCertaintyFactor = CursorUtil.getColumnIndexOrThrow(_cursor, "certainty_factor");
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
      // The list is sized to the cursor's row count, which is at most limit.
      final List<MyCyrozoListInfo> _result = new ArrayList<MyCyrozoListInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MyCyrozoListInfo _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpLinneId;
        if (_cursor.isNull(_cursorIndexOfLinneId)) {
          _tmpLinneId = null;
        } else {
          _tmpLinneId = _cursor.getString(_cursorIndexOfLinneId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final Integer _tmpKinds;
        if (_cursor.isNull(_cursorIndexOfKinds)) {
          _tmpKinds = null;
        } else {
          // A NULL kinds stays null rather than becoming 0.
          _tmpKinds = _cursor.getInt(_cursorIndexOfKinds);
        }
        final String _tmpCertaintyFactor;
        if (_cursor.isNull(_cursorIndexOfCertaintyFactor)) {
          _tmpCertaintyFactor = null;
        } else {
          _tmpCertaintyFactor = _cursor.getString(_cursorIndexOfCertaintyFactor);
        }
        final String _tmpImageId;
        if (_cursor.isNull(_cursorIndexOfImageId)) {
          _tmpImageId = null;
        } else {
          _tmpImageId = _cursor.getString(_cursorIndexOfImageId);
        }
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        final String _tmpDateTime;
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
        }
        // Values are passed to the constructor in the table's column order.
        _item = new MyCyrozoListInfo(_tmpId,_tmpLinneId,_tmpName,_tmpKinds,_tmpCertaintyFactor,_tmpImageId,_tmpLocation,_tmpDateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    // count() with no argument counts every row, the same as count(*).
    final String _sql = "SELECT count() FROM tb_info_of_myzukan_list";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate query always returns one row, so the 0 branch is only a fallback.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
