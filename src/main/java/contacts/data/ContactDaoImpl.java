/*
 * Room data-access implementation for the contacts table, built on one RoomDatabase handle. The
 * constructor creates three prepared helpers: an upsert adapter, a delete-by-id adapter and a
 * shared delete-all statement. The write methods reuse these helpers, and each wraps its work in a
 * transaction. insertAll, insert and deleteAll run through CoroutinesRoom.execute as suspending
 * calls, while delete blocks the calling thread. pagingSourceByName reads rows back into
 * ContactEntity objects, using the same sources converter that writing uses.
 */
package contacts.data;

import android.database.Cursor;

import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.agent.AgentContact;
import entity.ContactEntity;

import androidx.room.util.CursorUtil;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class ContactDaoImpl implements ContactDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ContactEntity> __insertionAdapterOfContactEntity;

  private final EntityDeletionOrUpdateAdapter<ContactEntity> __deletionAdapterOfContactEntity;

  /**
   * One converter instance serves both directions, turning the sources list into a single text
   * column and back again.
   */
  private final ContactSourcesConverter __contactSourcesConverter = new ContactSourcesConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ContactDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactEntity = new EntityInsertionAdapter<ContactEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that collides with an existing key is replaced wholesale instead
        // of the insert failing.
        return "INSERT OR REPLACE INTO `contacts` (`id`,`firstName`,`lastName`,`sources`,`displayName`,`hidden`) VALUES (?,?,?,?,?,?)";
      }

      // Placeholders are 1-based and follow the column list of the insert query. Each null value
      // is bound as SQL NULL rather than skipped.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ContactEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getFirstName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLastName());
        }
        final String _tmp = __contactSourcesConverter.fromSources(entity.getSources());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDisplayName());
        }
        // hidden is stored as an integer: true becomes 1, false becomes 0 and null stays NULL, so
        // the column keeps all three states.
        final Integer _tmp_1;
        if (entity.getHidden() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = entity.getHidden() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfContactEntity = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `contacts` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ContactEntity entity) {
        // A null id binds NULL. Because id = NULL is never true in SQL, such a contact deletes
        // nothing.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contacts";
        return _query;
      }
    };
  }

  /**
   * No converters have to be supplied from outside, because the sources converter is created by
   * this class itself.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insertAll(final List<ContactEntity> entities,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the whole batch atomic. If any row fails, endTransaction
        // runs without setTransactionSuccessful, and every insert from this call is rolled back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfContactEntity.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void delete(final ContactEntity contact) {
    // delete blocks, so it first checks that it is not running inside a suspending transaction,
    // and throws if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfContactEntity.handle(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object insert(final ContactEntity contact,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfContactEntity.insert(contact);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction and released in finally after
        // the transaction ends, so it is returned for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public PagingSource<Integer, ContactEntity> pagingSourceByName(final String name) {
    // The name is bound twice, once for each placeholder. When the name is null or empty, NULLIF
    // returns NULL and the second condition matches every row; for example, name "" returns all
    // contacts. Otherwise the name is used as a LIKE pattern exactly as given, so "Ann" matches
    // only a displayName of "Ann", ignoring ASCII case. Callers must add % for partial matches.
    final String _sql = "SELECT * FROM contacts WHERE displayName LIKE ? OR NULLIF(?, '') IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // Passing the table name lets the paging source observe contacts and invalidate itself when
    // that table changes, so pages reload after inserts or deletes.
    return new LimitOffsetPagingSource<ContactEntity>(_statement, __db, "contacts") {
      @Override
      protected List<ContactEntity> convertRows(final Cursor cursor) {
        // Column positions are looked up once per page rather than once per row. A missing column
        // throws instead of yielding wrong data.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(cursor, "firstName");
        final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(cursor, "lastName");
        final int _cursorIndexOfSources = CursorUtil.getColumnIndexOrThrow(cursor, "sources");
        final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
        final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
        final List<ContactEntity> _result = new ArrayList<ContactEntity>(cursor.getCount());
        while(cursor.moveToNext()) {
          final ContactEntity _item;
          final String _tmpId;
          if (cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = cursor.getString(_cursorIndexOfId);
          }
          final String _tmpFirstName;
          if (cursor.isNull(_cursorIndexOfFirstName)) {
            _tmpFirstName = null;
          } else {
            _tmpFirstName = cursor.getString(_cursorIndexOfFirstName);
          }
          final String _tmpLastName;
          if (cursor.isNull(_cursorIndexOfLastName)) {
            _tmpLastName = null;
          } else {
            _tmpLastName = cursor.getString(_cursorIndexOfLastName);
          }
          final List<AgentContact.Source> _tmpSources;
          final String _tmp;
          if (cursor.isNull(_cursorIndexOfSources)) {
            _tmp = null;
          } else {
            _tmp = cursor.getString(_cursorIndexOfSources);
          }
          // A NULL sources column reaches the converter as null, so the converter alone decides
          // what list such a row gets.
          _tmpSources = __contactSourcesConverter.toSources(_tmp);
          final String _tmpDisplayName;
          if (cursor.isNull(_cursorIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
          }
          final Boolean _tmpHidden;
          final Integer _tmp_1;
          if (cursor.isNull(_cursorIndexOfHidden)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = cursor.getInt(_cursorIndexOfHidden);
          }
          // Any non-zero integer reads as true, so a stored 2 still becomes true. NULL stays null,
          // mirroring how bind writes the column.
          _tmpHidden = _tmp_1 == null ? null : _tmp_1 != 0;
          _item = new ContactEntity(_tmpId,_tmpFirstName,_tmpLastName,_tmpSources,_tmpDisplayName,_tmpHidden);
          _result.add(_item);
        }
        return _result;
      }
    };
  }
}
