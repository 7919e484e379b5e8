/*
 * Carries out the history queries against the Room database. An insert and a delete each run in a
 * transaction that rolls back if the statement throws. The reads take a pooled query and close the
 * cursor and query in finally. getAllDocs rebuilds each row through HistoryStatusConverter and
 * then puts back the stored id and key. getRecordsNumber and deleteOldest together let a caller
 * trim the table to a size.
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

public final class DocInHistoryDao_Impl implements DocInHistoryDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR ABORT statement and the code that binds one DocInHistory to it.
   */
  private final EntityInsertionAdapter<DocInHistory> __insertionAdapterOfDocInHistory;

  /**
   * Turns HistoryStatus into the stored integer on insert and back in getAllDocs.
   */
  private final HistoryStatusConverter __historyStatusConverter = new HistoryStatusConverter();

  /**
   * A shared statement for deleteOldest. It is acquired per call and released in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldest;

  public DocInHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocInHistory = new EntityInsertionAdapter<DocInHistory>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row whose id already exists fails the insert instead of replacing it,
        // so only objects with id 0 can be inserted without error.
        return "INSERT OR ABORT INTO `table_history`(`id`,`regNumber`,`revNumber`,`regRev`,`title`,`dateSaved`,`actDescr`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocInHistory value) {
        // Slots 1 to 8 follow the column list. This table has no textNU, so status takes slot 8.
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
        _tmp = __historyStatusConverter.fromEnum(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteOldest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_history WHERE id IN (SELECT id FROM table_history ORDER BY id LIMIT ?)";
        return _query;
      }
    };
  }

  @Override
  public void insertDoc(DocInHistory doc) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocInHistory.insert(doc);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOldest(int count) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldest.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A negative LIMIT means no limit in SQLite, so a negative count deletes every row.
      _stmt.bindLong(_argIndex, count);
      // A count of 0 deletes nothing. Example: with 12 rows and a count of 2, the two rows with
      // the smallest ids go and 10 remain.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldest.release(_stmt);
    }
  }

  @Override
  public int getRecordsNumber() {
    final String _sql = "SELECT COUNT(*) FROM table_history";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns one row even for an empty table, so the else branch only covers an empty
      // cursor and gives 0.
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
  public List<DocInHistory> getAllDocs() {
    final String _sql = "SELECT * FROM table_history ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRegNumber = _cursor.getColumnIndexOrThrow("regNumber");
      final int _cursorIndexOfRevNumber = _cursor.getColumnIndexOrThrow("revNumber");
      final int _cursorIndexOfRegRev = _cursor.getColumnIndexOrThrow("regRev");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDateSaved = _cursor.getColumnIndexOrThrow("dateSaved");
      final int _cursorIndexOfActDescr = _cursor.getColumnIndexOrThrow("actDescr");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      // Rows arrive by ascending id, so the oldest visit comes first. An empty table gives an
      // empty list.
      final List<DocInHistory> _result = new ArrayList<DocInHistory>(_cursor.getCount());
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
        // A NULL status stays null instead of being read as 0 before it reaches the converter.
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        final DocInHistory.HistoryStatus _tmpStatus_1;
        _tmpStatus_1 = __historyStatusConverter.toEnum(_tmpStatus);
        // The constructor derives regRev. setRegRev below replaces it with the stored column, and
        // setId restores the key.
        final DocInHistory _item = new DocInHistory(_tmpRegNumber,_tmpRevNumber,_tmpTitle,_tmpDateSaved,_tmpStatus_1,_tmpActDescr);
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
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
