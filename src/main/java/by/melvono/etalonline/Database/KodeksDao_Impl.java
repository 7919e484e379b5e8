/*
 * Implements KodeksDao on the shared RoomDatabase. Inserts go through one EntityInsertionAdapter
 * that binds a Kodeks field by field. Deletes reuse two SharedSQLiteStatement objects, acquired
 * and released around each call. Reads take pooled RoomSQLiteQuery objects and map a Cursor. Every
 * write runs inside a transaction ended in finally, and status passes through
 * FavoritesStatusConverter in both directions.
 */
package by.melvono.etalonline.Database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class KodeksDao_Impl implements KodeksDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Kodeks> __insertionAdapterOfKodeks;

  private final FavoritesStatusConverter __favoritesStatusConverter = new FavoritesStatusConverter();

  /**
   * A shared statement compiles its SQL once and is handed out by acquire; every acquire is paired
   * with a release so the statement can be reused by the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllKodekses;

  private final SharedSQLiteStatement __preparedStmtOfDeleteKodeksByRegRev;

  public KodeksDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKodeks = new EntityInsertionAdapter<Kodeks>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the key, while any other id is
        // kept: 0 becomes the next AUTOINCREMENT value, and 7 becomes row 7. OR ABORT makes a
        // duplicate id throw instead of replacing the row.
        return "INSERT OR ABORT INTO `kodeks`(`id`,`regNumber`,`revNumber`,`regRev`,`title`,`dateSaved`,`actDescr`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Kodeks value) {
        // Parameter positions follow the column list above, from 1 for id through 8 for status;
        // each string binds NULL when the getter returns null.
        stmt.bindLong(1, value.getId());
        if (value.getRegNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRegNumber());
        }
        if (value.getRevNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRevNumber());
        }
        if (value.getRegRev() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRegRev());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getDateSaved() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDateSaved());
        }
        if (value.getActDescr() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getActDescr());
        }
        final Integer _tmp;
        // The status is turned into its integer code before binding; a null code binds NULL.
        _tmp = __favoritesStatusConverter.fromEnum(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAllKodekses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM kodeks";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteKodeksByRegRev = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM kodeks WHERE regRev LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insertKodeksList(List<Kodeks> kodeksList) {
    // The whole list goes into one transaction. If any row aborts, setTransactionSuccessful is
    // skipped and endTransaction rolls back the rows already written, so the list is stored
    // completely or not at all.
    __db.beginTransaction();
    try {
      __insertionAdapterOfKodeks.insert(kodeksList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertKodeks(Kodeks kodeks) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfKodeks.insert(kodeks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllKodekses() {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it returns to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllKodekses.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllKodekses.release(_stmt);
    }
  }

  @Override
  public void deleteKodeksByRegRev(String regRev) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteKodeksByRegRev.acquire();
    __db.beginTransaction();
    try {
      // Binding NULL makes the condition regRev LIKE NULL, which is never true, so a null argument
      // deletes no rows.
      int _argIndex = 1;
      if (regRev == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, regRev);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteKodeksByRegRev.release(_stmt);
    }
  }

  @Override
  public int getRecordsNumber() {
    final String _sql = "SELECT COUNT(*) FROM kodeks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the 0 fallback only covers an empty cursor.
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

  @Override
  public List<Kodeks> getAllKodekses() {
    final String _sql = "SELECT * FROM kodeks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name once, so the column order of SELECT * does not
      // matter; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRegNumber = _cursor.getColumnIndexOrThrow("regNumber");
      final int _cursorIndexOfRevNumber = _cursor.getColumnIndexOrThrow("revNumber");
      final int _cursorIndexOfRegRev = _cursor.getColumnIndexOrThrow("regRev");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDateSaved = _cursor.getColumnIndexOrThrow("dateSaved");
      final int _cursorIndexOfActDescr = _cursor.getColumnIndexOrThrow("actDescr");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      // Capacity comes from the row count. Rows are appended in cursor order, and an empty table
      // gives an empty list.
      final List<Kodeks> _result = new ArrayList<Kodeks>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpRegNumber;
        _tmpRegNumber = _cursor.getString(_cursorIndexOfRegNumber);
        final String _tmpRevNumber;
        _tmpRevNumber = _cursor.getString(_cursorIndexOfRevNumber);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDateSaved;
        _tmpDateSaved = _cursor.getString(_cursorIndexOfDateSaved);
        final String _tmpActDescr;
        _tmpActDescr = _cursor.getString(_cursorIndexOfActDescr);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        final DocInFavorites.FavoritesStatus _tmpStatus_1;
        _tmpStatus_1 = __favoritesStatusConverter.toEnum(_tmpStatus);
        // The constructor recomputes regRev from the two numbers, so the stored id and regRev are
        // set afterwards to match the row exactly. A row saved with regRev "X" comes back as "X"
        // even if its numbers would derive a different value.
        final Kodeks _item = new Kodeks(_tmpRegNumber,_tmpRevNumber,_tmpTitle,_tmpDateSaved,_tmpStatus_1,_tmpActDescr);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpRegRev;
        _tmpRegRev = _cursor.getString(_cursorIndexOfRegRev);
        _item.setRegRev(_tmpRegRev);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally returns the pooled query object even
      // when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
