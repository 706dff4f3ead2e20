/*
 * Implements a Room database over one `contacts` table and exposes it through a single, lazily
 * built ContactDao. createOpenHelper gives the open helper a delegate at schema version 2 that
 * creates, drops and validates the table. The delegate forwards create, open and
 * destructive-migration events to the registered callbacks whenever mCallbacks is set. onOpen also
 * stores the open database and starts the invalidation tracker, which watches only `contacts`.
 * clearAllTables empties the table inside a transaction, then checkpoints and vacuums once no
 * transaction is still open.
 */
package com.aldevex.db.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;

import contacts.data.ContactDao;
import contacts.data.ContactDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that a thread taking the unlocked fast path in getContactDao sees a fully
   * constructed DAO, not a partly published one.
   */
  private volatile ContactDao _contactDao;

  @Override
  public ContactDao getContactDao() {
    // Fast path without the lock; once the DAO exists, every later call returns this same object.
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because two threads can both miss the first check; only the
        // first to take the lock builds the DAO.
        if(_contactDao == null) {
          _contactDao = new ContactDaoImpl(this);
        }
        return _contactDao;
      }
    }
  }

  // R8 dropped clearAllTables(); written as Room generates it for the one table.
  @Override
  public void clearAllTables() {
    // Room's main-thread check runs before the writable database is opened.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the DELETE throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally block rolls the delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `contacts`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction so the checkpoint sees the committed delete; the returned cursor
      // is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when this method is called within an outer
      // transaction the vacuum is skipped and only the delete and checkpoint run.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views, so
    // invalidation is tracked for `contacts` alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contacts");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 2 is the schema version that the open helper checks the database file against.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match the expected schema built in onValidateSchema() below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`id` TEXT NOT NULL, `firstName` TEXT, `lastName` TEXT, `sources` TEXT, `displayName` TEXT NOT NULL, `hidden` INTEGER, PRIMARY KEY(`id`))");
        // The identity hash written into room_master_table equals the first hash string passed to
        // RoomOpenHelper below; the two must be kept equal.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7ea91eb72fab870c842b6004d5b608e3')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Drops contacts, then runs each entry of mCallbacks in list order; mCallbacks may be null.
        _db.execSQL("DROP TABLE IF EXISTS `contacts`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        // Only notifies the callbacks; the tables themselves are made in createAllTables.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // Order: mDatabase is set, then internalInitInvalidationTracker(_db), then each mCallbacks entry's onOpen(_db); mCallbacks may be null.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before any migration step runs.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the on-disk contacts table with the expected schema
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // The third argument is true only for id and displayName, the NOT NULL columns in createAllTables(); the
        // fourth is 1 only for id, the PRIMARY KEY column.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsContacts = new HashMap<String, androidx.room.util.TableInfo.Column>(6);
        _columnsContacts.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsContacts.put("firstName", new androidx.room.util.TableInfo.Column("firstName", "TEXT", false, 0, null, 1));
        _columnsContacts.put("lastName", new androidx.room.util.TableInfo.Column("lastName", "TEXT", false, 0, null, 1));
        _columnsContacts.put("sources", new androidx.room.util.TableInfo.Column("sources", "TEXT", false, 0, null, 1));
        _columnsContacts.put("displayName", new androidx.room.util.TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
        _columnsContacts.put("hidden", new androidx.room.util.TableInfo.Column("hidden", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesContacts = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoContacts = new androidx.room.util.TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        // Reads the columns, foreign keys and indices as they exist in the opened file; equals
        // compares them with the expected TableInfo built above.
        final androidx.room.util.TableInfo _existingContacts = androidx.room.util.TableInfo.read(_db, "contacts");
        if (!_infoContacts.equals(_existingContacts)) {
          // A false result carries both schemas as text, so a mismatch such as a nullable
          // displayName column shows up in the message.
          return new RoomOpenHelper.ValidationResult(false, "contacts(com.aldevex.contacts.db.Contact).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7ea91eb72fab870c842b6004d5b608e3", "95cbc102e95d0a7284c2f4ffa6d43cb2");
    // The platform helper takes its context and file name from config and routes database events
    // to _openCallback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper comes from the factory supplied in config, so the SQLite implementation is chosen
    // by whoever built the configuration.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * No automatic migrations: this list and the spec set from getRequiredAutoMigrationSpecs() are both empty.
   */
  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      final Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList(new androidx.room.migration.Migration[0]);
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Records the converter classes that ContactDaoImpl reports it needs, keyed by the ContactDao
    // interface.
    _typeConvertersMap.put(ContactDao.class, ContactDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
