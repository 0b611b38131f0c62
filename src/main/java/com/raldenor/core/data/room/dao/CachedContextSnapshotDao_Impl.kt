/*
 * Stores and reads cached snapshot rows, one per context type, in the cached_context_snapshots
 * table through Room's SQLite driver API, implementing CachedContextSnapshotDao. Writes go through
 * one insert adapter, or through prepared UPDATE and DELETE statements, on a writable connection
 * inside a transaction. Reads prepare a SELECT, map each column to a CachedContextSnapshotEntity
 * and close the statement in a finally block. The same column-to-field mapping is repeated in
 * observe, getLatest and getAll, so a schema change must be mirrored in all three and in the
 * insert adapter's bind order. observe returns a Flow that reruns its query whenever Room reports
 * the table changed.
 */
package com.raldenor.core.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.raldenor.core.data.room.entity.CachedContextSnapshotEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "EnumEntriesBasedOnEnum")
public class CachedContextSnapshotDao_Impl(
  private val db: RoomDatabase,
) : CachedContextSnapshotDao {
  /**
   * Holds the INSERT OR REPLACE statement used by upsert. bind must fill placeholders 1 to 7 in
   * the same column order as the query text, or values land in the wrong columns.
   */
  private val insertAdapterOfCachedContextSnapshotEntity: EntityInsertAdapter<CachedContextSnapshotEntity> = object : EntityInsertAdapter<CachedContextSnapshotEntity>() {
    // OR REPLACE makes a row that collides on a primary or unique key replace the existing row
    // instead of failing, so one call both creates and overwrites.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_context_snapshots` (`contextType`,`payloadJson`,`watermarkEventId`,`freshUntilMs`,`isStale`,`warningCode`,`updatedAtMs`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CachedContextSnapshotEntity) {
      statement.bindText(1, entity.contextType)
      statement.bindText(2, entity.payloadJson)
      statement.bindLong(3, entity.watermarkEventId)
      statement.bindLong(4, entity.freshUntilMs)
      // SQLite has no boolean type, so isStale is stored as 1 or 0. The read paths turn any
      // nonzero value back into true, so a stored 1 becomes true and 0 becomes false.
      val _tmp = if (entity.isStale) 1L else 0L
      statement.bindLong(5, _tmp)
      val _tmpWarningCode = entity.warningCode
      // warningCode is the only nullable column here, so a null must be bound with bindNull rather
      // than bindText.
      if (_tmpWarningCode == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpWarningCode)
      }
      statement.bindLong(7, entity.updatedAtMs)
    }
  }

  /**
   * The flags ask for a writable connection and run the insert inside a transaction.
   */
  public override suspend fun upsert(entity: CachedContextSnapshotEntity): Unit = performSuspending(db, false, true) { _connection ->
    insertAdapterOfCachedContextSnapshotEntity.insert(_connection, entity)
  }

  /**
   * Emits the snapshot for contextType, or null when no row matches, and reruns the query each
   * time cached_context_snapshots changes. The false flag runs each query outside a transaction.
   */
  public override fun observe(contextType: String): Flow<CachedContextSnapshotEntity?> {
    val _sql: String = "SELECT * FROM cached_context_snapshots WHERE contextType = ?"
    return createFlow(db, false, arrayOf("cached_context_snapshots")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, contextType)
        // Column positions are looked up by name because SELECT * follows the table's current
        // column order. A missing column throws instead of reading the wrong field.
        val _columnIndexOfContextType: Int = getColumnIndexOrThrow(_stmt, "contextType")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfWatermarkEventId: Int = getColumnIndexOrThrow(_stmt, "watermarkEventId")
        val _columnIndexOfFreshUntilMs: Int = getColumnIndexOrThrow(_stmt, "freshUntilMs")
        val _columnIndexOfIsStale: Int = getColumnIndexOrThrow(_stmt, "isStale")
        val _columnIndexOfWarningCode: Int = getColumnIndexOrThrow(_stmt, "warningCode")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _result: CachedContextSnapshotEntity?
        if (_stmt.step()) {
          val _tmpContextType: String
          _tmpContextType = _stmt.getText(_columnIndexOfContextType)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpWatermarkEventId: Long
          _tmpWatermarkEventId = _stmt.getLong(_columnIndexOfWatermarkEventId)
          val _tmpFreshUntilMs: Long
          _tmpFreshUntilMs = _stmt.getLong(_columnIndexOfFreshUntilMs)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsStale).toInt()
          val _tmpIsStale: Boolean
          _tmpIsStale = _tmp != 0
          val _tmpWarningCode: String?
          if (_stmt.isNull(_columnIndexOfWarningCode)) {
            _tmpWarningCode = null
          } else {
            _tmpWarningCode = _stmt.getText(_columnIndexOfWarningCode)
          }
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          _result = CachedContextSnapshotEntity(_tmpContextType,_tmpPayloadJson,_tmpWatermarkEventId,_tmpFreshUntilMs,_tmpIsStale,_tmpWarningCode,_tmpUpdatedAtMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the same single row as observe, but only once, on a read-only connection without a
   * transaction. Returns null when nothing matches.
   */
  public override suspend fun getLatest(contextType: String): CachedContextSnapshotEntity? {
    val _sql: String = "SELECT * FROM cached_context_snapshots WHERE contextType = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, contextType)
        val _columnIndexOfContextType: Int = getColumnIndexOrThrow(_stmt, "contextType")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfWatermarkEventId: Int = getColumnIndexOrThrow(_stmt, "watermarkEventId")
        val _columnIndexOfFreshUntilMs: Int = getColumnIndexOrThrow(_stmt, "freshUntilMs")
        val _columnIndexOfIsStale: Int = getColumnIndexOrThrow(_stmt, "isStale")
        val _columnIndexOfWarningCode: Int = getColumnIndexOrThrow(_stmt, "warningCode")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _result: CachedContextSnapshotEntity?
        if (_stmt.step()) {
          val _tmpContextType: String
          _tmpContextType = _stmt.getText(_columnIndexOfContextType)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpWatermarkEventId: Long
          _tmpWatermarkEventId = _stmt.getLong(_columnIndexOfWatermarkEventId)
          val _tmpFreshUntilMs: Long
          _tmpFreshUntilMs = _stmt.getLong(_columnIndexOfFreshUntilMs)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsStale).toInt()
          val _tmpIsStale: Boolean
          _tmpIsStale = _tmp != 0
          val _tmpWarningCode: String?
          if (_stmt.isNull(_columnIndexOfWarningCode)) {
            _tmpWarningCode = null
          } else {
            _tmpWarningCode = _stmt.getText(_columnIndexOfWarningCode)
          }
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          _result = CachedContextSnapshotEntity(_tmpContextType,_tmpPayloadJson,_tmpWatermarkEventId,_tmpFreshUntilMs,_tmpIsStale,_tmpWarningCode,_tmpUpdatedAtMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every cached snapshot in whatever order SQLite yields, since the query has no ORDER
   * BY. An empty table gives an empty list.
   */
  public override suspend fun getAll(): List<CachedContextSnapshotEntity> {
    val _sql: String = "SELECT * FROM cached_context_snapshots"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfContextType: Int = getColumnIndexOrThrow(_stmt, "contextType")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfWatermarkEventId: Int = getColumnIndexOrThrow(_stmt, "watermarkEventId")
        val _columnIndexOfFreshUntilMs: Int = getColumnIndexOrThrow(_stmt, "freshUntilMs")
        val _columnIndexOfIsStale: Int = getColumnIndexOrThrow(_stmt, "isStale")
        val _columnIndexOfWarningCode: Int = getColumnIndexOrThrow(_stmt, "warningCode")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _result: MutableList<CachedContextSnapshotEntity> = mutableListOf()
        // Each step advances one row and returns false after the last, which ends the loop. Fields
        // are read the same way as in getLatest.
        while (_stmt.step()) {
          val _item: CachedContextSnapshotEntity
          val _tmpContextType: String
          _tmpContextType = _stmt.getText(_columnIndexOfContextType)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpWatermarkEventId: Long
          _tmpWatermarkEventId = _stmt.getLong(_columnIndexOfWatermarkEventId)
          val _tmpFreshUntilMs: Long
          _tmpFreshUntilMs = _stmt.getLong(_columnIndexOfFreshUntilMs)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsStale).toInt()
          val _tmpIsStale: Boolean
          _tmpIsStale = _tmp != 0
          val _tmpWarningCode: String?
          if (_stmt.isNull(_columnIndexOfWarningCode)) {
            _tmpWarningCode = null
          } else {
            _tmpWarningCode = _stmt.getText(_columnIndexOfWarningCode)
          }
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          _item = CachedContextSnapshotEntity(_tmpContextType,_tmpPayloadJson,_tmpWatermarkEventId,_tmpFreshUntilMs,_tmpIsStale,_tmpWarningCode,_tmpUpdatedAtMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the stale flag on the row for contextType without touching its payload or freshness time.
   * If no row matches, the update changes nothing and raises no error.
   */
  public override suspend fun markStale(contextType: String) {
    val _sql: String = "UPDATE cached_context_snapshots SET isStale = 1 WHERE contextType = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, contextType)
        // A single step runs the update, since it returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the snapshot for contextType, so the next getLatest or observe query for that type
   * returns null.
   */
  public override suspend fun clear(contextType: String) {
    val _sql: String = "DELETE FROM cached_context_snapshots WHERE contextType = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, contextType)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports no type converters, since every column maps directly to text or an integer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
