/*
 * Sets up the Room database for five tables (favorite_documents, table_history, tableofcontent,
 * tableofrevisions, kodeks) and hands out one DAO per table. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops and checks the schema at version 2, then asks the
 * configured factory for the SQLite helper that drives those callbacks as the file is opened or
 * upgraded. The invalidation tracker watches the same five tables, and clearAllTables empties them
 * in one transaction. Each DAO accessor builds its implementation lazily, once per database
 * instance, passing this object in as the RoomDatabase it runs on.
 */
package by.melvono.etalonline.Database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class EtalonDatabase_Impl extends EtalonDatabase {
  /**
   * Each DAO field is volatile so the unlocked null check in its accessor sees a fully built
   * instance written by another thread; it stays null until that DAO is first requested.
   */
  private volatile DocInFavoritesDao _docInFavoritesDao;

  private volatile DocInHistoryDao _docInHistoryDao;

  private volatile TableOfContentsDao _tableOfContentsDao;

  private volatile TableOfRevisionsDao _tableOfRevisionsDao;

  private volatile KodeksDao _kodeksDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is the schema version RoomOpenHelper compares with the one stored in the file. The
    // first hash string passed at the end of this call is the same value createAllTables writes
    // into room_master_table, and RoomOpenHelper compares the stored value against it when
    // opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs on a fresh database. Each table's integer key is an AUTOINCREMENT primary key,
        // every other column is nullable, and no table has indices or foreign keys, which is
        // exactly the shape validateMigration expects below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_documents` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `regNumber` TEXT, `revNumber` TEXT, `regRev` TEXT, `title` TEXT, `dateSaved` TEXT, `actDescr` TEXT, `textNU` TEXT, `status` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `regNumber` TEXT, `revNumber` TEXT, `regRev` TEXT, `title` TEXT, `dateSaved` TEXT, `actDescr` TEXT, `status` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableofcontent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `regNumber` TEXT, `revNumber` TEXT, `regRev` TEXT, `contentDocuments` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableofrevisions` (`id_db` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `regNumber` TEXT, `revisionsList` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kodeks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `regNumber` TEXT, `revNumber` TEXT, `regRev` TEXT, `title` TEXT, `dateSaved` TEXT, `actDescr` TEXT, `status` INTEGER)");
        // room_master_table holds the identity hash checked on later opens; INSERT OR REPLACE on a
        // fixed id keeps it at a single row even if this runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"13acfab6797686de8f0ae7c968d68c8a\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the five entity tables only, leaving room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `favorite_documents`");
        _db.execSQL("DROP TABLE IF EXISTS `table_history`");
        _db.execSQL("DROP TABLE IF EXISTS `tableofcontent`");
        _db.execSQL("DROP TABLE IF EXISTS `tableofrevisions`");
        _db.execSQL("DROP TABLE IF EXISTS `kodeks`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the database builder. It may be null, so
        // they are invoked only when present, in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set and the invalidation tracker initialised before user callbacks
        // run, so a callback that queries or observes a table already sees a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Rebuilds the expected shape of each table and compares it with what TableInfo.read finds
        // on disk after a migration. The first mismatch throws with both descriptions, which stops
        // the open. Column arguments are name, type, not-null flag and primary-key position, so
        // only the key column (position 1) is part of a key and marked not null.
        final HashMap<String, TableInfo.Column> _columnsFavoriteDocuments = new HashMap<String, TableInfo.Column>(9);
        _columnsFavoriteDocuments.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFavoriteDocuments.put("regNumber", new TableInfo.Column("regNumber", "TEXT", false, 0));
        _columnsFavoriteDocuments.put("revNumber", new TableInfo.Column("revNumber", "TEXT", false, 0));
        _columnsFavoriteDocuments.put("regRev", new TableInfo.Column("regRev", "TEXT", false, 0));
        _columnsFavoriteDocuments.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsFavoriteDocuments.put("dateSaved", new TableInfo.Column("dateSaved", "TEXT", false, 0));
        _columnsFavoriteDocuments.put("actDescr", new TableInfo.Column("actDescr", "TEXT", false, 0));
        _columnsFavoriteDocuments.put("textNU", new TableInfo.Column("textNU", "TEXT", false, 0));
        _columnsFavoriteDocuments.put("status", new TableInfo.Column("status", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteDocuments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteDocuments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteDocuments = new TableInfo("favorite_documents", _columnsFavoriteDocuments, _foreignKeysFavoriteDocuments, _indicesFavoriteDocuments);
        final TableInfo _existingFavoriteDocuments = TableInfo.read(_db, "favorite_documents");
        // TableInfo equality covers columns, foreign keys and indices, so an extra or missing
        // column, a changed type or a changed nullability all make this fail.
        if (! _infoFavoriteDocuments.equals(_existingFavoriteDocuments)) {
          throw new IllegalStateException("Migration didn't properly handle favorite_documents(by.melvono.etalonline.Database.DocInFavorites).\n"
                  + " Expected:\n" + _infoFavoriteDocuments + "\n"
                  + " Found:\n" + _existingFavoriteDocuments);
        }
        // table_history expects the same columns as favorite_documents minus textNU; the kodeks
        // check further down expects this identical eight-column set.
        final HashMap<String, TableInfo.Column> _columnsTableHistory = new HashMap<String, TableInfo.Column>(8);
        _columnsTableHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTableHistory.put("regNumber", new TableInfo.Column("regNumber", "TEXT", false, 0));
        _columnsTableHistory.put("revNumber", new TableInfo.Column("revNumber", "TEXT", false, 0));
        _columnsTableHistory.put("regRev", new TableInfo.Column("regRev", "TEXT", false, 0));
        _columnsTableHistory.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsTableHistory.put("dateSaved", new TableInfo.Column("dateSaved", "TEXT", false, 0));
        _columnsTableHistory.put("actDescr", new TableInfo.Column("actDescr", "TEXT", false, 0));
        _columnsTableHistory.put("status", new TableInfo.Column("status", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableHistory = new TableInfo("table_history", _columnsTableHistory, _foreignKeysTableHistory, _indicesTableHistory);
        final TableInfo _existingTableHistory = TableInfo.read(_db, "table_history");
        if (! _infoTableHistory.equals(_existingTableHistory)) {
          throw new IllegalStateException("Migration didn't properly handle table_history(by.melvono.etalonline.Database.DocInHistory).\n"
                  + " Expected:\n" + _infoTableHistory + "\n"
                  + " Found:\n" + _existingTableHistory);
        }
        // tableofcontent keeps the three registration columns plus contentDocuments as TEXT.
        final HashMap<String, TableInfo.Column> _columnsTableofcontent = new HashMap<String, TableInfo.Column>(5);
        _columnsTableofcontent.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTableofcontent.put("regNumber", new TableInfo.Column("regNumber", "TEXT", false, 0));
        _columnsTableofcontent.put("revNumber", new TableInfo.Column("revNumber", "TEXT", false, 0));
        _columnsTableofcontent.put("regRev", new TableInfo.Column("regRev", "TEXT", false, 0));
        _columnsTableofcontent.put("contentDocuments", new TableInfo.Column("contentDocuments", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableofcontent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableofcontent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableofcontent = new TableInfo("tableofcontent", _columnsTableofcontent, _foreignKeysTableofcontent, _indicesTableofcontent);
        final TableInfo _existingTableofcontent = TableInfo.read(_db, "tableofcontent");
        if (! _infoTableofcontent.equals(_existingTableofcontent)) {
          throw new IllegalStateException("Migration didn't properly handle tableofcontent(by.melvono.etalonline.Database.TableOfContent).\n"
                  + " Expected:\n" + _infoTableofcontent + "\n"
                  + " Found:\n" + _existingTableofcontent);
        }
        // tableofrevisions is keyed by id_db rather than id, so the expected name here must stay
        // id_db to match its CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsTableofrevisions = new HashMap<String, TableInfo.Column>(3);
        _columnsTableofrevisions.put("id_db", new TableInfo.Column("id_db", "INTEGER", true, 1));
        _columnsTableofrevisions.put("regNumber", new TableInfo.Column("regNumber", "TEXT", false, 0));
        _columnsTableofrevisions.put("revisionsList", new TableInfo.Column("revisionsList", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableofrevisions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableofrevisions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableofrevisions = new TableInfo("tableofrevisions", _columnsTableofrevisions, _foreignKeysTableofrevisions, _indicesTableofrevisions);
        final TableInfo _existingTableofrevisions = TableInfo.read(_db, "tableofrevisions");
        if (! _infoTableofrevisions.equals(_existingTableofrevisions)) {
          throw new IllegalStateException("Migration didn't properly handle tableofrevisions(by.melvono.etalonline.Database.TableOfRevisions).\n"
                  + " Expected:\n" + _infoTableofrevisions + "\n"
                  + " Found:\n" + _existingTableofrevisions);
        }
        // kodeks mirrors table_history column for column; its INTEGER status is written and read
        // by the DAO through FavoritesStatusConverter.
        final HashMap<String, TableInfo.Column> _columnsKodeks = new HashMap<String, TableInfo.Column>(8);
        _columnsKodeks.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsKodeks.put("regNumber", new TableInfo.Column("regNumber", "TEXT", false, 0));
        _columnsKodeks.put("revNumber", new TableInfo.Column("revNumber", "TEXT", false, 0));
        _columnsKodeks.put("regRev", new TableInfo.Column("regRev", "TEXT", false, 0));
        _columnsKodeks.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsKodeks.put("dateSaved", new TableInfo.Column("dateSaved", "TEXT", false, 0));
        _columnsKodeks.put("actDescr", new TableInfo.Column("actDescr", "TEXT", false, 0));
        _columnsKodeks.put("status", new TableInfo.Column("status", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKodeks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKodeks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKodeks = new TableInfo("kodeks", _columnsKodeks, _foreignKeysKodeks, _indicesKodeks);
        final TableInfo _existingKodeks = TableInfo.read(_db, "kodeks");
        if (! _infoKodeks.equals(_existingKodeks)) {
          throw new IllegalStateException("Migration didn't properly handle kodeks(by.melvono.etalonline.Database.Kodeks).\n"
                  + " Expected:\n" + _infoKodeks + "\n"
                  + " Found:\n" + _existingKodeks);
        }
      }
    }, "13acfab6797686de8f0ae7c968d68c8a", "1ce94f8ddabb55944bfe2c690fe8e020");
    // The helper opens the file named in the configuration with the RoomOpenHelper as its
    // callback, so SQLite's create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so the concrete SQLite helper
    // implementation is chosen there rather than here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists every entity table so that observers of any of them are notified after writes; a new
    // table has to be added here as well to be observed.
    return new InvalidationTracker(this, "favorite_documents","table_history","tableofcontent","tableofrevisions","kodeks");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // this rewrites every table and then vacuums.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so either every table is emptied or, if one
      // statement fails, the rollback leaves all of them as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `favorite_documents`");
      _db.execSQL("DELETE FROM `table_history`");
      _db.execSQL("DELETE FROM `tableofcontent`");
      _db.execSQL("DELETE FROM `tableofrevisions`");
      _db.execSQL("DELETE FROM `kodeks`");
      super.setTransactionSuccessful();
    } finally {
      // These steps run after the transaction ends, even when a delete threw. The FULL checkpoint
      // moves write-ahead-log pages into the main database file. VACUUM is skipped while an outer
      // transaction is still open, because SQLite refuses VACUUM inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation. The fast path returns without locking once the field is set, and
   * the second check under the lock stops two threads from building two instances. The same
   * pattern serves the other four DAO accessors below.
   */
  @Override
  public DocInFavoritesDao DocInFavoritesDao() {
    if (_docInFavoritesDao != null) {
      return _docInFavoritesDao;
    } else {
      synchronized(this) {
        if(_docInFavoritesDao == null) {
          // The DAO keeps this database and runs all its statements and transactions through it.
          _docInFavoritesDao = new DocInFavoritesDao_Impl(this);
        }
        return _docInFavoritesDao;
      }
    }
  }

  @Override
  public DocInHistoryDao DocInHistoryDao() {
    if (_docInHistoryDao != null) {
      return _docInHistoryDao;
    } else {
      synchronized(this) {
        if(_docInHistoryDao == null) {
          _docInHistoryDao = new DocInHistoryDao_Impl(this);
        }
        return _docInHistoryDao;
      }
    }
  }

  @Override
  public TableOfContentsDao TableOfContentsDao() {
    if (_tableOfContentsDao != null) {
      return _tableOfContentsDao;
    } else {
      synchronized(this) {
        if(_tableOfContentsDao == null) {
          _tableOfContentsDao = new TableOfContentsDao_Impl(this);
        }
        return _tableOfContentsDao;
      }
    }
  }

  @Override
  public TableOfRevisionsDao TableOfRevisionsDao() {
    if (_tableOfRevisionsDao != null) {
      return _tableOfRevisionsDao;
    } else {
      synchronized(this) {
        if(_tableOfRevisionsDao == null) {
          _tableOfRevisionsDao = new TableOfRevisionsDao_Impl(this);
        }
        return _tableOfRevisionsDao;
      }
    }
  }

  @Override
  public KodeksDao KodeksDao() {
    if (_kodeksDao != null) {
      return _kodeksDao;
    } else {
      synchronized(this) {
        if(_kodeksDao == null) {
          _kodeksDao = new KodeksDao_Impl(this);
        }
        return _kodeksDao;
      }
    }
  }
}
