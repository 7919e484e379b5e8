/*
 * Carries out the three TableOfContent queries against a RoomDatabase. Insert and delete each run
 * inside their own transaction, and the delete reuses one shared prepared statement. The lookup
 * acquires a pooled query, reads the first matching row, and releases the cursor and query in
 * finally. Fields cross the database boundary through ContentDocumentConverter, which turns the
 * document list into one string column and back.
 */
package by.melvono.etalonline.Database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import by.melvono.etalonline.DataClasses.ContentDocument;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class TableOfContentsDao_Impl implements TableOfContentsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTableOfContent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTableOfContentByRegRev;

  public TableOfContentsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTableOfContent = new EntityInsertionAdapter<TableOfContent>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0, as on a freshly constructed object, into NULL so SQLite
        // assigns the next row id; a nonzero id is inserted as given and aborts on a duplicate.
        return "INSERT OR ABORT INTO `tableofcontent`(`id`,`regNumber`,`revNumber`,`regRev`,`contentDocuments`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableOfContent value) {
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
        final String _tmp;
        // The document list is stored as whatever string the converter produces; a null result
        // writes SQL NULL.
        _tmp = ContentDocumentConverter.fromArrayList(value.getContentDocuments());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteTableOfContentByRegRev = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tableofcontent WHERE regRev LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insertTableOfContent(final TableOfContent tableOfContent) {
    // Calling setTransactionSuccessful before endTransaction commits the insert; if insert throws,
    // endTransaction runs without it and the insert is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTableOfContent.insert(tableOfContent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTableOfContentByRegRev(final String regRev) {
    // The statement is borrowed from the shared pool and given back in finally after the
    // transaction ends, so a failed delete still returns it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTableOfContentByRegRev.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null key binds SQL NULL, and since NULL LIKE anything is never true, nothing is deleted.
      if (regRev == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, regRev);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTableOfContentByRegRev.release(_stmt);
    }
  }

  @Override
  public TableOfContent getTableOfContentByRegRev(final String regRev) {
    final String _sql = "SELECT * FROM tableofcontent WHERE regRev LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (regRev == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, regRev);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRegNumber = _cursor.getColumnIndexOrThrow("regNumber");
      final int _cursorIndexOfRevNumber = _cursor.getColumnIndexOrThrow("revNumber");
      final int _cursorIndexOfRegRev = _cursor.getColumnIndexOrThrow("regRev");
      final int _cursorIndexOfContentDocuments = _cursor.getColumnIndexOrThrow("contentDocuments");
      final TableOfContent _result;
      // Only the first row is read; if several rows share the key the others are ignored, and with
      // none the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpRegNumber;
        _tmpRegNumber = _cursor.getString(_cursorIndexOfRegNumber);
        final String _tmpRevNumber;
        _tmpRevNumber = _cursor.getString(_cursorIndexOfRevNumber);
        final ArrayList<ContentDocument> _tmpContentDocuments;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfContentDocuments);
        _tmpContentDocuments = ContentDocumentConverter.fromString(_tmp);
        // The constructor recomputes regRev, so the id and the stored regRev are applied
        // afterwards, the latter overwriting the computed key with the column value.
        _result = new TableOfContent(_tmpRegNumber,_tmpRevNumber,_tmpContentDocuments);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        final String _tmpRegRev;
        _tmpRegRev = _cursor.getString(_cursorIndexOfRegRev);
        _result.setRegRev(_tmpRegRev);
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
