/*
 * Implements CachedWalletDao against a RoomDatabase, storing one cached wallet snapshot in
 * cached_wallet. upsert passes the entity to an insert adapter that binds it into an INSERT OR
 * REPLACE statement. observe maps the row with id 1 to a CachedWalletEntity inside a Flow that
 * Room re-runs when cached_wallet is invalidated, and clear empties the table. Both writes go
 * through performSuspending in a transaction on a writable connection, which is what lets
 * observers see each change.
 */
package com.raldenor.core.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.raldenor.core.data.room.entity.CachedWalletEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ANNOTATION",
	"CAST_NEVER_SUCCEEDS",
	"DEPRECATION",
	"OVERRIDE_DEPRECATION",
	"RedundantVisibilityModifier",
	"REDUNDANT_PROJECTION")
public class CachedWalletDao_Impl(
  __db: RoomDatabase,
) : CachedWalletDao {
  /**
   * Parameter positions 1 to 5 follow the column list in the SQL, so adding or reordering a column
   * means changing both together.
   */
  private val __insertAdapterOfCachedWalletEntity: EntityInsertAdapter<CachedWalletEntity> =
      object : EntityInsertAdapter<CachedWalletEntity>() {
    @Suppress("SdCardPath")
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `cached_wallet` (`id`,`walletAddress`,`networkName`,`balance`,`updatedAt`) VALUES (?,?,?,?,?)"

    // walletAddress, networkName and balance are nullable text and are bound as NULL when absent.
    // balance stays a string, so no number conversion happens here.
    protected override fun bind(statement: SQLiteStatement, entity: CachedWalletEntity) {
      statement.bindLong(1, entity.id.toLong())
      val _tmpWalletAddress: String? = entity.walletAddress
      if (_tmpWalletAddress == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpWalletAddress)
      }
      val _tmpNetworkName: String? = entity.networkName
      if (_tmpNetworkName == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpNetworkName)
      }
      val _tmpBalance: String? = entity.balance
      if (_tmpBalance == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpBalance)
      }
      statement.bindLong(5, entity.updatedAt)
    }
  }

  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * The id in the entity is written as given, but observe only reads id 1.
   */
  public override suspend fun upsert(entity: CachedWalletEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedWalletEntity.insert(_connection, entity)
  }

  public override fun observe(): Flow<CachedWalletEntity?> {
    val _sql: String = "SELECT * FROM cached_wallet WHERE id = 1"
    // cached_wallet is the only table watched, so a write to it makes the flow run this block
    // again and emit the current row.
    return createFlow(__db, false, arrayOf("cached_wallet")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfWalletAddress: Int = getColumnIndexOrThrow(_stmt, "walletAddress")
        val _columnIndexOfNetworkName: Int = getColumnIndexOrThrow(_stmt, "networkName")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CachedWalletEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The stored integer is read as a Long and narrowed to Int to match the entity field.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpWalletAddress: String?
          if (_stmt.isNull(_columnIndexOfWalletAddress)) {
            _tmpWalletAddress = null
          } else {
            _tmpWalletAddress = _stmt.getText(_columnIndexOfWalletAddress)
          }
          val _tmpNetworkName: String?
          if (_stmt.isNull(_columnIndexOfNetworkName)) {
            _tmpNetworkName = null
          } else {
            _tmpNetworkName = _stmt.getText(_columnIndexOfNetworkName)
          }
          val _tmpBalance: String?
          if (_stmt.isNull(_columnIndexOfBalance)) {
            _tmpBalance = null
          } else {
            _tmpBalance = _stmt.getText(_columnIndexOfBalance)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CachedWalletEntity(_tmpId,_tmpWalletAddress,_tmpNetworkName,_tmpBalance,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closes the prepared statement whether mapping succeeds or throws.
        _stmt.close()
      }
    }
  }

  /**
   * Removes all rows regardless of id, so an active observe flow then emits null.
   */
  public override suspend fun clear() {
    val _sql: String = "DELETE FROM cached_wallet"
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
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
