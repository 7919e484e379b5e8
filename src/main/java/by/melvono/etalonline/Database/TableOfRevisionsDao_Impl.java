/*
 * Carries out the TableOfRevisions queries against a RoomDatabase, following the same pattern as
 * the content-table access. Insert and delete are transactional, the delete reuses a shared
 * statement, and the lookup maps the first matching row. The revision list is passed through
 * RevisionConverter in both directions.
 */
package by.melvono.etalonline.Database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import by.melvono.etalonline.DataClasses.RevisionDocument;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class TableOfRevisionsDao_Impl implements TableOfRevisionsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTableOfRevisions;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTableOfRevisionsByRegNum;

  public TableOfRevisionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTableOfRevisions = new EntityInsertionAdapter<TableOfRevisions>(__db) {
      @Override
      public String createQuery() {
        // An id_db of 0 is sent as NULL by nullif so SQLite picks a new row id; any other value is
        // kept, and a clash with an existing id aborts the insert.
        return "INSERT OR ABORT INTO `tableofrevisions`(`id_db`,`regNumber`,`revisionsList`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableOfRevisions value) {
        stmt.bindLong(1, value.getId_db());
        if (value.getRegNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRegNumber());
        }
        final String _tmp;
        // The list is flattened to one string by the converter; a null string is written as SQL
        // NULL.
        _tmp = RevisionConverter.fromArrayList(value.getRevisionsList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteTableOfRevisionsByRegNum = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tableofrevisions WHERE regNumber LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insertTableOfRevisions(final TableOfRevisions tableOfRevisions) {
    // If setTransactionSuccessful is never reached, endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTableOfRevisions.insert(tableOfRevisions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTableOfRevisionsByRegNum(final String regNumber) {
    // The shared statement must go back to its pool after endTransaction, hence the release in
    // finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTableOfRevisionsByRegNum.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (regNumber == null) {
        _stmt.bindNull(_argIndex);
      } else {
        // LIKE is applied to the bound number as given, so % and _ in it act as wildcards and
        // ASCII letters compare without case; several rows can be removed at once.
        _stmt.bindString(_argIndex, regNumber);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTableOfRevisionsByRegNum.release(_stmt);
    }
  }

  @Override
  public TableOfRevisions getTableOfRevisions(final String regNumber) {
    final String _sql = "SELECT * FROM tableofrevisions WHERE regNumber LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (regNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, regNumber);
    }
    // The cursor is closed and the pooled query released in finally, even if a column is missing
    // and getColumnIndexOrThrow throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfIdDb = _cursor.getColumnIndexOrThrow("id_db");
      final int _cursorIndexOfRegNumber = _cursor.getColumnIndexOrThrow("regNumber");
      final int _cursorIndexOfRevisionsList = _cursor.getColumnIndexOrThrow("revisionsList");
      final TableOfRevisions _result;
      // Reads only the first matching row and returns null when the cursor is empty.
      if(_cursor.moveToFirst()) {
        final String _tmpRegNumber;
        _tmpRegNumber = _cursor.getString(_cursorIndexOfRegNumber);
        final ArrayList<RevisionDocument> _tmpRevisionsList;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRevisionsList);
        _tmpRevisionsList = RevisionConverter.fromString(_tmp);
        _result = new TableOfRevisions(_tmpRegNumber,_tmpRevisionsList);
        // id_db is set after construction because the constructor takes only the number and the
        // list.
        _result.setId_db(_cursor.getInt(_cursorIndexOfIdDb));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
