/*
 * Implements ShootNumberDao with Room on the tb_number_of_shooting table (shoot_date,
 * allow_number, shoot_number). The constructor builds one insert adapter and one update adapter
 * over the given database. insert and update run those adapters inside a transaction.
 * findByShootDate runs a pooled one-argument SELECT and maps at most one row.
 */
package com.bridetra.dev.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class ShootNumberDao_Impl implements ShootNumberDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<ShootNumber> __insertionAdapterOfShootNumber;
    public final EntityDeletionOrUpdateAdapter<ShootNumber> __updateAdapterOfShootNumber;

    public ShootNumberDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfShootNumber = new EntityInsertionAdapter<ShootNumber>(database) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint conflict aborts the statement and the adapter
                // throws, so the whole insert rolls back instead of replacing a row.
                return "INSERT OR ABORT INTO `tb_number_of_shooting` (`shoot_date`,`allow_number`,`shoot_number`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ShootNumber shootNumber) {
                // Placeholders are 1-based and follow the column list; a null shootDate is bound
                // as SQL NULL, and the two int counts are widened to long.
                if (shootNumber.shootDate == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, shootNumber.shootDate);
                }
                statement.bindLong(2, shootNumber.allowNumber);
                statement.bindLong(3, shootNumber.shootNumber);
            }
        };
        this.__updateAdapterOfShootNumber = new EntityDeletionOrUpdateAdapter<ShootNumber>(database) {
            @Override
            public String createQuery() {
                // The fourth placeholder is the WHERE key, so a row is matched by its current
                // shoot_date and the SET writes that same date back.
                return "UPDATE OR ABORT `tb_number_of_shooting` SET `shoot_date` = ?,`allow_number` = ?,`shoot_number` = ? WHERE `shoot_date` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ShootNumber shootNumber) {
                if (shootNumber.shootDate == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, shootNumber.shootDate);
                }
                statement.bindLong(2, shootNumber.allowNumber);
                statement.bindLong(3, shootNumber.shootNumber);
                // With a null shootDate the WHERE clause compares against NULL, which never
                // matches in SQL, so that entity changes no row and raises no error.
                if (shootNumber.shootDate == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, shootNumber.shootDate);
                }
            }
        };
    }

    @Override
    public void insert(ShootNumber shootNumber) {
        // Room throws here if this blocking call runs inside a coroutine-based suspending
        // transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfShootNumber.insert(shootNumber);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(ShootNumber... shootNumbers) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The UPDATE runs once for each entity in the array, and all of them commit together
            // or none do; an empty array commits nothing.
            this.__updateAdapterOfShootNumber.handleMultiple(shootNumbers);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public ShootNumber findByShootDate(String shootDate) {
        ShootNumber shootNumber;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM tb_number_of_shooting WHERE shoot_date = ?", 1);
        // A null date binds NULL, and shoot_date = NULL matches nothing, so the method then
        // returns null.
        if (shootDate == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, shootDate);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int _cursorIndexOfShootDate = CursorUtil.getColumnIndexOrThrow(cursor, "shoot_date");
            int _cursorIndexOfAllowNumber = CursorUtil.getColumnIndexOrThrow(cursor, "allow_number");
            int _cursorIndexOfShootNumber = CursorUtil.getColumnIndexOrThrow(cursor, "shoot_number");
            // Only the first row is read, and further rows with the same date are ignored; no row
            // yields null, so callers must check.
            if (cursor.moveToFirst()) {
                shootNumber = new ShootNumber();
                if (cursor.isNull(_cursorIndexOfShootDate)) {
                    shootNumber.shootDate = null;
                } else {
                    shootNumber.shootDate = cursor.getString(_cursorIndexOfShootDate);
                }
                shootNumber.allowNumber = cursor.getInt(_cursorIndexOfAllowNumber);
                shootNumber.shootNumber = cursor.getInt(_cursorIndexOfShootNumber);
            } else {
                shootNumber = null;
            }
            return shootNumber;
        } finally {
            // The cursor is closed before the query object goes back to Room's pool, and both
            // steps run even when mapping throws.
            cursor.close();
            query.release();
        }
    }
}
