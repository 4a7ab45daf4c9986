/*
 * Maps LineHour objects to and from rows of the LinesHours table through one shared RoomDatabase.
 * Each adapter binds the nine columns in one fixed order: id, weekDay, departureHour,
 * departureMinute, lineId, createDate, updateDate, deleteDate, serviceVariantId. The write methods
 * (insert, delete, update, upsertAll) each run as a suspend call inside their own transaction.
 * Single-value reads run once with a cancellation signal. List reads return Flows that re-run
 * their query whenever LinesHours changes. Rows with a non-null deleteDate are kept in the table
 * but left out of both list queries.
 */
package com.cyvotix.validador.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyvotix.validador.data.model.LineHour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements LineHourDao. The four write adapters are built once in the constructor and reused by
 * every call, while each read method acquires its own query object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LineHourDao_Impl implements LineHourDao {
  // The single database handle used by every adapter, transaction and query. Flow invalidation is
  // also tracked through it.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so inserting a LineHour whose id already exists replaces that row
  // instead of failing.
  private final EntityInsertionAdapter<LineHour> __insertionAdapterOfLineHour;

  // Matches rows by id alone, so the other fields of the entity passed to delete play no part in
  // which row goes.
  private final EntityDeletionOrUpdateAdapter<LineHour> __deletionAdapterOfLineHour;

  // Uses UPDATE OR ABORT keyed on id. An entity whose id has no row changes nothing and raises no
  // error.
  private final EntityDeletionOrUpdateAdapter<LineHour> __updateAdapterOfLineHour;

  // Pairs a plain INSERT with an UPDATE. Room's upsertion adapter tries the insert first and falls
  // back to the update when the insert hits a unique-constraint conflict.
  private final EntityUpsertionAdapter<LineHour> __upsertionAdapterOfLineHour;

  // Every adapter gets the same database, so their statements take part in the transactions opened
  // by the methods below.
  public LineHourDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLineHour = new EntityInsertionAdapter<LineHour>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The nine placeholders follow the column list, so bind must fill positions 1 to 9 in
        // exactly that order.
        return "INSERT OR REPLACE INTO `LinesHours` (`id`,`weekDay`,`departureHour`,`departureMinute`,`lineId`,`createDate`,`updateDate`,`deleteDate`,`serviceVariantId`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LineHour entity) {
        // Primitive int fields are bound with bindLong. The position numbers must stay aligned
        // with the column list in createQuery.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getWeekDay());
        statement.bindLong(3, entity.getDepartureHour());
        statement.bindLong(4, entity.getDepartureMinute());
        statement.bindLong(5, entity.getLineId());
        // A Java null must be bound through bindNull to store SQL NULL, so each nullable text
        // column branches on null before choosing bindNull or bindString.
        if (entity.getCreateDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCreateDate());
        }
        if (entity.getUpdateDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getUpdateDate());
        }
        if (entity.getDeleteDate() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDeleteDate());
        }
        // serviceVariantId is a boxed Long, so null is stored as SQL NULL rather than being
        // unboxed. Any other value is bound as a long.
        if (entity.getServiceVariantId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getServiceVariantId());
        }
      }
    };
    this.__deletionAdapterOfLineHour = new EntityDeletionOrUpdateAdapter<LineHour>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Deletes by primary key only.
        return "DELETE FROM `LinesHours` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LineHour entity) {
        // Only the id is needed, filling the single placeholder in the WHERE clause.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfLineHour = new EntityDeletionOrUpdateAdapter<LineHour>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Sets all nine columns, id included, and uses a tenth placeholder for the WHERE id match.
        return "UPDATE OR ABORT `LinesHours` SET `id` = ?,`weekDay` = ?,`departureHour` = ?,`departureMinute` = ?,`lineId` = ?,`createDate` = ?,`updateDate` = ?,`deleteDate` = ?,`serviceVariantId` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LineHour entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getWeekDay());
        statement.bindLong(3, entity.getDepartureHour());
        statement.bindLong(4, entity.getDepartureMinute());
        statement.bindLong(5, entity.getLineId());
        if (entity.getCreateDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCreateDate());
        }
        if (entity.getUpdateDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getUpdateDate());
        }
        if (entity.getDeleteDate() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDeleteDate());
        }
        if (entity.getServiceVariantId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getServiceVariantId());
        }
        // The same id fills the WHERE slot, so the key written equals the key matched. For
        // example, an entity with id 7 runs SET id = 7, … WHERE id = 7.
        statement.bindLong(10, entity.getId());
      }
    };
    // The insert half of the upsert pairing. It deliberately has no conflict clause.
    this.__upsertionAdapterOfLineHour = new EntityUpsertionAdapter<LineHour>(new EntityInsertionAdapter<LineHour>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Unlike the INSERT OR REPLACE above, a duplicate id here raises a constraint error, which
        // is the signal the upsertion adapter needs to switch to the update half.
        return "INSERT INTO `LinesHours` (`id`,`weekDay`,`departureHour`,`departureMinute`,`lineId`,`createDate`,`updateDate`,`deleteDate`,`serviceVariantId`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LineHour entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getWeekDay());
        statement.bindLong(3, entity.getDepartureHour());
        statement.bindLong(4, entity.getDepartureMinute());
        statement.bindLong(5, entity.getLineId());
        if (entity.getCreateDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCreateDate());
        }
        if (entity.getUpdateDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getUpdateDate());
        }
        if (entity.getDeleteDate() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDeleteDate());
        }
        if (entity.getServiceVariantId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getServiceVariantId());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<LineHour>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // No conflict clause is given, so SQLite's default ABORT behaviour applies.
        return "UPDATE `LinesHours` SET `id` = ?,`weekDay` = ?,`departureHour` = ?,`departureMinute` = ?,`lineId` = ?,`createDate` = ?,`updateDate` = ?,`deleteDate` = ?,`serviceVariantId` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LineHour entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getWeekDay());
        statement.bindLong(3, entity.getDepartureHour());
        statement.bindLong(4, entity.getDepartureMinute());
        statement.bindLong(5, entity.getLineId());
        if (entity.getCreateDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCreateDate());
        }
        if (entity.getUpdateDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getUpdateDate());
        }
        if (entity.getDeleteDate() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDeleteDate());
        }
        if (entity.getServiceVariantId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getServiceVariantId());
        }
        // The tenth placeholder is the WHERE id. It is bound to the entity's own id so the
        // existing row is the one overwritten.
        statement.bindLong(10, entity.getId());
      }
    });
  }

  // Passing true asks CoroutinesRoom to run the Callable as a transaction. The explicit begin/end
  // inside then scopes the adapter call.
  @Override
  public Object insert(final LineHour lineHour, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns normally. An exception
        // skips it, and endTransaction then rolls back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLineHour.insert(lineHour);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on both success and failure so the transaction is never left open.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deleting an entity whose id has no row completes normally and leaves the table unchanged.
  @Override
  public Object delete(final LineHour lineHour, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity's id into the prepared DELETE and executes it.
          __deletionAdapterOfLineHour.handle(lineHour);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes every column of the stored row from the entity, including nullable ones, so passing
  // null for a date clears it.
  @Override
  public Object update(final LineHour lineHour, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // With OR ABORT, a constraint violation throws here and the surrounding transaction is
          // rolled back.
          __updateAdapterOfLineHour.handle(lineHour);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The whole list is written in one transaction, so a failure on any item other than an id
  // conflict rolls back the items already written. An empty list commits with no change.
  @Override
  public Object upsertAll(final List<LineHour> linesHours,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each item gets its own insert-or-update decision. For example, ids 3 and 9 where only
          // 3 exists update row 3 and insert row 9.
          __upsertionAdapterOfLineHour.upsert(linesHours);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Resumes with the row whose id matches, or with null when none exists. Soft-deleted rows are
  // still returned because deleteDate is not filtered here.
  @Override
  public Object getLineHourById(final int id, final Continuation<? super LineHour> $completion) {
    final String _sql = "SELECT * FROM LinesHours WHERE id = ?";
    // Acquires a pooled query object with one argument slot. It must be released, which the
    // finally block below does after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Lets cancelling the calling coroutine interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened for this read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LineHour>() {
      @Override
      @Nullable
      public LineHour call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any row is read. A missing column
          // throws instead of reading the wrong value.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWeekDay = CursorUtil.getColumnIndexOrThrow(_cursor, "weekDay");
          final int _cursorIndexOfDepartureHour = CursorUtil.getColumnIndexOrThrow(_cursor, "departureHour");
          final int _cursorIndexOfDepartureMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "departureMinute");
          final int _cursorIndexOfLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "lineId");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
          final int _cursorIndexOfDeleteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteDate");
          final int _cursorIndexOfServiceVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceVariantId");
          final LineHour _result;
          // Only the first row is read. Since id is matched exactly, at most one row is expected.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpWeekDay;
            _tmpWeekDay = _cursor.getInt(_cursorIndexOfWeekDay);
            final int _tmpDepartureHour;
            _tmpDepartureHour = _cursor.getInt(_cursorIndexOfDepartureHour);
            final int _tmpDepartureMinute;
            _tmpDepartureMinute = _cursor.getInt(_cursorIndexOfDepartureMinute);
            final int _tmpLineId;
            _tmpLineId = _cursor.getInt(_cursorIndexOfLineId);
            final String _tmpCreateDate;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmpCreateDate = null;
            } else {
              _tmpCreateDate = _cursor.getString(_cursorIndexOfCreateDate);
            }
            final String _tmpUpdateDate;
            if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
              _tmpUpdateDate = null;
            } else {
              _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
            }
            final String _tmpDeleteDate;
            if (_cursor.isNull(_cursorIndexOfDeleteDate)) {
              _tmpDeleteDate = null;
            } else {
              _tmpDeleteDate = _cursor.getString(_cursorIndexOfDeleteDate);
            }
            // Read as a boxed Long so that a NULL column comes back as null rather than 0.
            final Long _tmpServiceVariantId;
            if (_cursor.isNull(_cursorIndexOfServiceVariantId)) {
              _tmpServiceVariantId = null;
            } else {
              _tmpServiceVariantId = _cursor.getLong(_cursorIndexOfServiceVariantId);
            }
            _result = new LineHour(_tmpId,_tmpWeekDay,_tmpDepartureHour,_tmpDepartureMinute,_tmpLineId,_tmpCreateDate,_tmpUpdateDate,_tmpDeleteDate,_tmpServiceVariantId);
          } else {
            // An empty cursor yields null, which is why call is marked @Nullable.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the cursor is closed. The query object goes back to the pool and must
          // not be used again.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits the hours of one line in departure order, ordered by hour then by minute. For example,
  // 8:30, 7:45 and 8:05 come out as 7:45, 8:05, 8:30. weekDay is not filtered, so hours for all
  // days appear together.
  @Override
  public Flow<List<LineHour>> getLineHoursByLine(final int lineId) {
    final String _sql = "SELECT * FROM LinesHours WHERE lineId = ? AND deleteDate IS NULL ORDER BY departureHour, departureMinute";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lineId);
    // The table-name array tells the invalidation tracker that writes to LinesHours trigger a
    // fresh query and emission. Writes to other tables do not.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"LinesHours"}, new Callable<List<LineHour>>() {
      @Override
      @NonNull
      public List<LineHour> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWeekDay = CursorUtil.getColumnIndexOrThrow(_cursor, "weekDay");
          final int _cursorIndexOfDepartureHour = CursorUtil.getColumnIndexOrThrow(_cursor, "departureHour");
          final int _cursorIndexOfDepartureMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "departureMinute");
          final int _cursorIndexOfLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "lineId");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
          final int _cursorIndexOfDeleteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteDate");
          final int _cursorIndexOfServiceVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceVariantId");
          // Sized from the row count to avoid growing the list while filling it.
          final List<LineHour> _result = new ArrayList<LineHour>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row. No rows gives
          // an empty list, never null.
          while (_cursor.moveToNext()) {
            final LineHour _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpWeekDay;
            _tmpWeekDay = _cursor.getInt(_cursorIndexOfWeekDay);
            final int _tmpDepartureHour;
            _tmpDepartureHour = _cursor.getInt(_cursorIndexOfDepartureHour);
            final int _tmpDepartureMinute;
            _tmpDepartureMinute = _cursor.getInt(_cursorIndexOfDepartureMinute);
            final int _tmpLineId;
            _tmpLineId = _cursor.getInt(_cursorIndexOfLineId);
            final String _tmpCreateDate;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmpCreateDate = null;
            } else {
              _tmpCreateDate = _cursor.getString(_cursorIndexOfCreateDate);
            }
            final String _tmpUpdateDate;
            if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
              _tmpUpdateDate = null;
            } else {
              _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
            }
            final String _tmpDeleteDate;
            if (_cursor.isNull(_cursorIndexOfDeleteDate)) {
              _tmpDeleteDate = null;
            } else {
              _tmpDeleteDate = _cursor.getString(_cursorIndexOfDeleteDate);
            }
            final Long _tmpServiceVariantId;
            if (_cursor.isNull(_cursorIndexOfServiceVariantId)) {
              _tmpServiceVariantId = null;
            } else {
              _tmpServiceVariantId = _cursor.getLong(_cursorIndexOfServiceVariantId);
            }
            // The constructor arguments follow the same column order used by the adapters' bind
            // methods.
            _item = new LineHour(_tmpId,_tmpWeekDay,_tmpDepartureHour,_tmpDepartureMinute,_tmpLineId,_tmpCreateDate,_tmpUpdateDate,_tmpDeleteDate,_tmpServiceVariantId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement stays bound because the Flow re-runs
          // this same Callable on each invalidation.
          _cursor.close();
        }
      }

      // The shared statement is released only when this Callable is garbage-collected, since every
      // emission of the Flow reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits all rows that are not soft-deleted, newest createDate first. createDate is text, so the
  // ordering is by string comparison, and NULL dates sort last under DESC.
  @Override
  public Flow<List<LineHour>> getAllLineHours() {
    final String _sql = "SELECT * FROM LinesHours WHERE deleteDate IS NULL ORDER BY createDate DESC";
    // Zero argument slots, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"LinesHours"}, new Callable<List<LineHour>>() {
      @Override
      @NonNull
      public List<LineHour> call() throws Exception {
        // Each emission opens a new cursor on the same statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWeekDay = CursorUtil.getColumnIndexOrThrow(_cursor, "weekDay");
          final int _cursorIndexOfDepartureHour = CursorUtil.getColumnIndexOrThrow(_cursor, "departureHour");
          final int _cursorIndexOfDepartureMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "departureMinute");
          final int _cursorIndexOfLineId = CursorUtil.getColumnIndexOrThrow(_cursor, "lineId");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
          final int _cursorIndexOfDeleteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteDate");
          final int _cursorIndexOfServiceVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceVariantId");
          final List<LineHour> _result = new ArrayList<LineHour>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LineHour _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpWeekDay;
            _tmpWeekDay = _cursor.getInt(_cursorIndexOfWeekDay);
            final int _tmpDepartureHour;
            _tmpDepartureHour = _cursor.getInt(_cursorIndexOfDepartureHour);
            final int _tmpDepartureMinute;
            _tmpDepartureMinute = _cursor.getInt(_cursorIndexOfDepartureMinute);
            final int _tmpLineId;
            _tmpLineId = _cursor.getInt(_cursorIndexOfLineId);
            final String _tmpCreateDate;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmpCreateDate = null;
            } else {
              _tmpCreateDate = _cursor.getString(_cursorIndexOfCreateDate);
            }
            final String _tmpUpdateDate;
            if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
              _tmpUpdateDate = null;
            } else {
              _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
            }
            final String _tmpDeleteDate;
            if (_cursor.isNull(_cursorIndexOfDeleteDate)) {
              _tmpDeleteDate = null;
            } else {
              _tmpDeleteDate = _cursor.getString(_cursorIndexOfDeleteDate);
            }
            final Long _tmpServiceVariantId;
            if (_cursor.isNull(_cursorIndexOfServiceVariantId)) {
              _tmpServiceVariantId = null;
            } else {
              _tmpServiceVariantId = _cursor.getLong(_cursorIndexOfServiceVariantId);
            }
            _item = new LineHour(_tmpId,_tmpWeekDay,_tmpDepartureHour,_tmpDepartureMinute,_tmpLineId,_tmpCreateDate,_tmpUpdateDate,_tmpDeleteDate,_tmpServiceVariantId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // As above, the statement outlives each cursor and is released in finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Counts hour rows whose line belongs to a contract with no deleteDate. The inner joins drop
  // hours whose lineId matches no line, or whose line matches no contract. The hour's own
  // deleteDate is not checked, so soft-deleted hours are counted.
  @Override
  public Object countActiveContractLineHours(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM LinesHours lh INNER JOIN Lines l ON l.id = lh.lineId INNER JOIN Contracts c ON c.id = l.contractId WHERE c.deleteDate IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets coroutine cancellation interrupt the count query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns one row even when nothing matches, so an empty join yields 0 through
          // this branch.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released here because this query runs once, unlike the Flow queries.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps to an int, long or String, so no type
  // converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
