/*
 * Runs the cached_balance SQL behind the balance DAO. upsert binds the entity through an INSERT OR
 * REPLACE adapter inside a write transaction. observe and getLatest run the same id = 1 query and
 * map its first row into an entity or null, and clear empties the table. The four text columns are
 * nullable and move as SQL NULL in both directions, while id and updatedAt are always integers.
 */
package com.raldenor.core.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.raldenor.core.data.room.entity.CachedBalanceEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "NAME_SHADOWING", "LocalVariableName")
public class CachedBalanceDao_Impl(
  __db: RoomDatabase,
) : CachedBalanceDao {
  /**
   * Used both for one-shot reads and writes and for the invalidation that drives observe.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and used by upsert; its bind positions match the column list in its INSERT
   * text.
   */
  private val __insertAdapterOfCachedBalanceEntity: EntityInsertAdapter<CachedBalanceEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCachedBalanceEntity = object : EntityInsertAdapter<CachedBalanceEntity>() {
      // Unlike the campaign insert, id is bound as given with no nullif, so observe and getLatest
      // see a row only when the entity's id is 1. OR REPLACE overwrites a conflicting row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_balance` (`id`,`balance`,`pendingEarnings`,`priceUsd`,`priceChange24h`,`updatedAt`) VALUES (?,?,?,?,?,?)"

      // Each nullable text field picks bindNull or bindText, so a null balance is stored as SQL
      // NULL rather than as text.
      protected override fun bind(statement: SQLiteStatement, entity: CachedBalanceEntity) {
        statement.bindLong(1, entity.id.toLong())
        val _tmpBalance: String? = entity.balance
        if (_tmpBalance == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpBalance)
        }
        val _tmpPendingEarnings: String? = entity.pendingEarnings
        if (_tmpPendingEarnings == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPendingEarnings)
        }
        val _tmpPriceUsd: String? = entity.priceUsd
        if (_tmpPriceUsd == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPriceUsd)
        }
        val _tmpPriceChange24h: String? = entity.priceChange24h
        if (_tmpPriceChange24h == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPriceChange24h)
        }
        statement.bindLong(6, entity.updatedAt)
      }
    }
  }

  /**
   * Runs as a write in a transaction; the adapter's insert returns nothing, so callers get no row
   * id.
   */
  public override suspend fun upsert(entity: CachedBalanceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedBalanceEntity.insert(_connection, entity)
  }

  public override fun observe(): Flow<CachedBalanceEntity?> {
    val _sql: String = "SELECT * FROM cached_balance WHERE id = 1"
    // createFlow re-runs this block after writes to cached_balance and emits each mapped result;
    // the false flag means the query runs without a transaction.
    return createFlow(__db, false, arrayOf("cached_balance")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _columnIndexOfPendingEarnings: Int = getColumnIndexOrThrow(_stmt, "pendingEarnings")
        val _columnIndexOfPriceUsd: Int = getColumnIndexOrThrow(_stmt, "priceUsd")
        val _columnIndexOfPriceChange24h: Int = getColumnIndexOrThrow(_stmt, "priceChange24h")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Only the first row is read. An empty result maps to null, which observe emits and
        // getLatest returns.
        val _result: CachedBalanceEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // id is stored as an integer and narrowed back to Int with toInt.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          // isNull is checked first so SQL NULL comes back as Kotlin null instead of being read as
          // text.
          val _tmpBalance: String?
          if (_stmt.isNull(_columnIndexOfBalance)) {
            _tmpBalance = null
          } else {
            _tmpBalance = _stmt.getText(_columnIndexOfBalance)
          }
          val _tmpPendingEarnings: String?
          if (_stmt.isNull(_columnIndexOfPendingEarnings)) {
            _tmpPendingEarnings = null
          } else {
            _tmpPendingEarnings = _stmt.getText(_columnIndexOfPendingEarnings)
          }
          val _tmpPriceUsd: String?
          if (_stmt.isNull(_columnIndexOfPriceUsd)) {
            _tmpPriceUsd = null
          } else {
            _tmpPriceUsd = _stmt.getText(_columnIndexOfPriceUsd)
          }
          val _tmpPriceChange24h: String?
          if (_stmt.isNull(_columnIndexOfPriceChange24h)) {
            _tmpPriceChange24h = null
          } else {
            _tmpPriceChange24h = _stmt.getText(_columnIndexOfPriceChange24h)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CachedBalanceEntity(_tmpId,_tmpBalance,_tmpPendingEarnings,_tmpPriceUsd,_tmpPriceChange24h,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getLatest(): CachedBalanceEntity? {
    val _sql: String = "SELECT * FROM cached_balance WHERE id = 1"
    // Same query and mapping as observe, but as one read-only call outside a transaction that
    // returns the current value once.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _columnIndexOfPendingEarnings: Int = getColumnIndexOrThrow(_stmt, "pendingEarnings")
        val _columnIndexOfPriceUsd: Int = getColumnIndexOrThrow(_stmt, "priceUsd")
        val _columnIndexOfPriceChange24h: Int = getColumnIndexOrThrow(_stmt, "priceChange24h")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CachedBalanceEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBalance: String?
          if (_stmt.isNull(_columnIndexOfBalance)) {
            _tmpBalance = null
          } else {
            _tmpBalance = _stmt.getText(_columnIndexOfBalance)
          }
          val _tmpPendingEarnings: String?
          if (_stmt.isNull(_columnIndexOfPendingEarnings)) {
            _tmpPendingEarnings = null
          } else {
            _tmpPendingEarnings = _stmt.getText(_columnIndexOfPendingEarnings)
          }
          val _tmpPriceUsd: String?
          if (_stmt.isNull(_columnIndexOfPriceUsd)) {
            _tmpPriceUsd = null
          } else {
            _tmpPriceUsd = _stmt.getText(_columnIndexOfPriceUsd)
          }
          val _tmpPriceChange24h: String?
          if (_stmt.isNull(_columnIndexOfPriceChange24h)) {
            _tmpPriceChange24h = null
          } else {
            _tmpPriceChange24h = _stmt.getText(_columnIndexOfPriceChange24h)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CachedBalanceEntity(_tmpId,_tmpBalance,_tmpPendingEarnings,_tmpPriceUsd,_tmpPriceChange24h,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear() {
    val _sql: String = "DELETE FROM cached_balance"
    // Deletes every row, not only id 1; a running observe flow re-queries after this write and
    // emits null.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty, since every column is plain integer or text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
