package com.aldevex.db.local;

import androidx.room.o_2;
import androidx.room.t0_2;
import androidx.room.x_2;

import contacts.data.ContactDao;
import contacts.data.ContactDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import o1.g_2;
import o1.h_2;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so a thread taking the unlocked fast path never sees a partly built ContactDaoImpl.
   */
  private volatile ContactDao _contactDao;

  @Override
  public ContactDao getContactDao() {
    if (_contactDao != null) {
      return _contactDao;
    } else {
      // The second null check under the lock stops two racing callers from each building a DAO.
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDaoImpl(this);
        }
        return _contactDao;
      }
    }
  }

  /**
   * Only the contacts table is tracked; the shadow-table and view maps are both empty.
   */
  @Override
  protected x_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new x_2(this, _shadowTablesMap, _viewTables, "contacts");
  }

  @Override
  protected h_2 h(o_2 config) {
    final t0_2 _openCallback = new t0_2(config, new t0_2.a_2(2) {
      @Override
      public void a(final g_2 _db) {
        // Column types and NOT NULL flags here must match the expected schema built in g() below.
        _db.t("CREATE TABLE IF NOT EXISTS `contacts` (`id` TEXT NOT NULL, `firstName` TEXT, `lastName` TEXT, `sources` TEXT, `displayName` TEXT NOT NULL, `hidden` INTEGER, PRIMARY KEY(`id`))");
        _db.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed after the callback; keep the two in step.
        _db.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7ea91eb72fab870c842b6004d5b608e3')");
      }

      @Override
      public void b(final g_2 _db) {
        // Drops contacts, then runs each entry of h in list order; h may be null.
        _db.t("DROP TABLE IF EXISTS `contacts`");
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(final g_2 _db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(final g_2 _db) {
        // Order: field a is set, then x(_db), then each h entry's c(_db); h may be null.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.x(_db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(final g_2 _db) {
      }

      @Override
      public void f(final g_2 _db) {
        n1.c_2.a(_db);
      }

      // Compares the on-disk contacts table with the expected schema
      @Override
      protected t0_2.b_2 g(final g_2 _db) {
        // The third argument is true only for id and displayName, the NOT NULL columns in a(); the
        // fourth is 1 only for id, the PRIMARY KEY column.
        final HashMap<String, n1.g_2.a_2> _columnsContacts = new HashMap<String, n1.g_2.a_2>(6);
        _columnsContacts.put("id", new n1.g_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsContacts.put("firstName", new n1.g_2.a_2("firstName", "TEXT", false, 0, null, 1));
        _columnsContacts.put("lastName", new n1.g_2.a_2("lastName", "TEXT", false, 0, null, 1));
        _columnsContacts.put("sources", new n1.g_2.a_2("sources", "TEXT", false, 0, null, 1));
        _columnsContacts.put("displayName", new n1.g_2.a_2("displayName", "TEXT", true, 0, null, 1));
        _columnsContacts.put("hidden", new n1.g_2.a_2("hidden", "INTEGER", false, 0, null, 1));
        final HashSet<n1.g_2.b_2> _foreignKeysContacts = new HashSet<n1.g_2.b_2>(0);
        final HashSet<n1.g_2.d_2> _indicesContacts = new HashSet<n1.g_2.d_2>(0);
        final n1.g_2 _infoContacts = new n1.g_2("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final n1.g_2 _existingContacts = n1.g_2.a(_db, "contacts");
        // A mismatch returns false with both schemas in the message rather than throwing here.
        if (!_infoContacts.equals(_existingContacts)) {
          return new t0_2.b_2(false, "contacts(com.aldevex.contacts.db.Contact).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        return new t0_2.b_2(true, null);
      }
    }, "7ea91eb72fab870c842b6004d5b608e3", "95cbc102e95d0a7284c2f4ffa6d43cb2");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final h_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  /**
   * No automatic migrations: this list and the spec set from p() are both empty.
   */
  @Override
  public List<m1.b_2> j(
      final Map<Class<? extends m1.a_2>, m1.a_2> autoMigrationSpecs) {
    return Arrays.asList(new m1.b_2[0]);
  }

  @Override
  public Set<Class<? extends m1.a_2>> p() {
    final HashSet<Class<? extends m1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends m1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // ContactDao is the only DAO; its converters come from ContactDaoImpl.
    _typeConvertersMap.put(ContactDao.class, ContactDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
