/*
 * Carries out the favorites queries against the Room database. Each write takes a shared prepared
 * statement, binds its arguments in placeholder order, runs it inside a transaction and releases
 * the statement in finally. Each read takes a pooled query, maps the cursor rows to objects and
 * closes the cursor and query in finally. FavoritesStatus is turned into its stored integer on
 * insert and turned back in getAllDocs. getStatuses hands the raw integer on instead.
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

public final class DocInFavoritesDao_Impl implements DocInFavoritesDao {
  /**
   * Every write runs inside one of this database's transactions, and every read runs through its
   * query method.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and the code that binds one DocInFavorites to it.
   */
  private final EntityInsertionAdapter<DocInFavorites> __insertionAdapterOfDocInFavorites;

  /**
   * Turns FavoritesStatus into the stored integer and back. Only insertDoc and getAllDocs use it.
   */
  private final FavoritesStatusConverter __favoritesStatusConverter = new FavoritesStatusConverter();

  /**
   * Each SharedSQLiteStatement compiles its query once and hands out the same statement on
   * acquire. It must be released after each use so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRegRev;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTextNU;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDocAfterUpdate;

  /**
   * Only builds the statement holders; no SQL runs until a method is called.
   */
  public DocInFavoritesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocInFavorites = new EntityInsertionAdapter<DocInFavorites>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL so SQLite assigns the next key; a row read back keeps its id and
        // REPLACE overwrites it.
        return "INSERT OR REPLACE INTO `favorite_documents`(`id`,`regNumber`,`revNumber`,`regRev`,`title`,`dateSaved`,`actDescr`,`textNU`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocInFavorites value) {
        // Slots 1 to 9 follow the column list of the query. Adding a column means changing both
        // the list and every index here.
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
        // regRev is bound as the object holds it and is not recomputed, so a value set through
        // setRegRev is what gets stored.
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
        if (value.getTextNU() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTextNU());
        }
        final Integer _tmp;
        // When the converter returns null, the status column gets NULL.
        _tmp = __favoritesStatusConverter.fromEnum(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteByRegRev = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM favorite_documents WHERE regRev = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTextNU = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE favorite_documents SET textNU = ? WHERE regRev = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE favorite_documents SET status = ? WHERE regRev = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDocAfterUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE favorite_documents SET revNumber = ?, regRev = ?, dateSaved = ?, textNU = ?, status = ? WHERE regRev = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertDoc(DocInFavorites doc) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocInFavorites.insert(doc);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByRegRev(String regRev) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRegRev.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (regRev == null) {
        // "= NULL" is never true, so a null argument deletes nothing.
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, regRev);
      }
      // The number of removed rows is returned by executeUpdateDelete but not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByRegRev.release(_stmt);
    }
  }

  @Override
  public void updateTextNU(String regRev, String textNU) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTextNU.acquire();
    __db.beginTransaction();
    try {
      // Arguments are bound in the order their placeholders appear in the query, not the order of
      // the method's parameters.
      int _argIndex = 1;
      if (textNU == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, textNU);
      }
      _argIndex = 2;
      if (regRev == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, regRev);
      }
      // Example: for regRev "A_2" and textNU "x", slot 1 gets "x" and slot 2 gets "A_2", which
      // matches the SET before the WHERE.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTextNU.release(_stmt);
    }
  }

  @Override
  public void updateStatus(String regRev, int status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // status is bound as a plain long with no range check. A value outside the enum's ordinals
      // is stored as it is.
      _stmt.bindLong(_argIndex, status);
      _argIndex = 2;
      if (regRev == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, regRev);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public void updateDocAfterUpdate(String oldRegRev, String revNumber, String regRev, String dateSaved, String textNU, int status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDocAfterUpdate.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Slots 1 to 5 are the new values in SET order. Slot 6 is oldRegRev in the WHERE clause, so
      // the row is found by its old key while that key is being replaced.
      if (revNumber == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, revNumber);
      }
      _argIndex = 2;
      if (regRev == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, regRev);
      }
      _argIndex = 3;
      if (dateSaved == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, dateSaved);
      }
      _argIndex = 4;
      if (textNU == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, textNU);
      }
      _argIndex = 5;
      _stmt.bindLong(_argIndex, status);
      _argIndex = 6;
      if (oldRegRev == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, oldRegRev);
      }
      // From here on the row answers only to the new regRev, and a later call with oldRegRev
      // matches nothing. regNumber and title are left as they were.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDocAfterUpdate.release(_stmt);
    }
  }

  @Override
  public List<DocInFavorites> getAllDocs() {
    final String _sql = "SELECT * FROM favorite_documents ORDER BY id";
    // The query takes no arguments. It is released in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the table lacks a column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRegNumber = _cursor.getColumnIndexOrThrow("regNumber");
      final int _cursorIndexOfRevNumber = _cursor.getColumnIndexOrThrow("revNumber");
      final int _cursorIndexOfRegRev = _cursor.getColumnIndexOrThrow("regRev");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDateSaved = _cursor.getColumnIndexOrThrow("dateSaved");
      final int _cursorIndexOfActDescr = _cursor.getColumnIndexOrThrow("actDescr");
      final int _cursorIndexOfTextNU = _cursor.getColumnIndexOrThrow("textNU");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      // The list is sized to the row count. An empty table gives an empty list, not null.
      final List<DocInFavorites> _result = new ArrayList<DocInFavorites>(_cursor.getCount());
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
        final String _tmpTextNU;
        _tmpTextNU = _cursor.getString(_cursorIndexOfTextNU);
        final Integer _tmpStatus;
        // A NULL status stays null instead of being read as 0, and that null is what the converter
        // receives.
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        final DocInFavorites.FavoritesStatus _tmpStatus_1;
        _tmpStatus_1 = __favoritesStatusConverter.toEnum(_tmpStatus);
        // The constructor derives regRev from regNumber and revNumber. setRegRev below replaces it
        // with the stored column, so the stored key wins if the two differ.
        final DocInFavorites _item = new DocInFavorites(_tmpRegNumber,_tmpRevNumber,_tmpTitle,_tmpDateSaved,_tmpStatus_1,_tmpActDescr,_tmpTextNU);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        // id is not a constructor argument, so it is set here. Without it, passing this object
        // back to insertDoc would add a new row instead of replacing this one.
        _item.setId(_tmpId);
        final String _tmpRegRev;
        _tmpRegRev = _cursor.getString(_cursorIndexOfRegRev);
        _item.setRegRev(_tmpRegRev);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UpdateStatus> getStatuses() {
    final String _sql = "SELECT regRev, status AS statusInt FROM favorite_documents";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRegRev = _cursor.getColumnIndexOrThrow("regRev");
      // statusInt is the alias from the SELECT, so renaming it in either place breaks this lookup.
      final int _cursorIndexOfStatusInt = _cursor.getColumnIndexOrThrow("statusInt");
      final List<UpdateStatus> _result = new ArrayList<UpdateStatus>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpRegRev;
        _tmpRegRev = _cursor.getString(_cursorIndexOfRegRev);
        final Integer _tmpStatusInt;
        // The raw column is passed on without the converter; NULL stays null instead of 0.
        if (_cursor.isNull(_cursorIndexOfStatusInt)) {
          _tmpStatusInt = null;
        } else {
          _tmpStatusInt = _cursor.getInt(_cursorIndexOfStatusInt);
        }
        final UpdateStatus _item = new UpdateStatus(_tmpRegRev,_tmpStatusInt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
