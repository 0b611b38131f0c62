/*
 * Implements CachedReferralDao on top of a RoomDatabase for one cached referral summary kept in
 * the cached_referral table. upsert hands the entity to an insert adapter that binds it into an
 * INSERT OR REPLACE statement. observe maps the row with id 1 into a Flow that Room re-queries
 * whenever cached_referral changes, and clear deletes all rows. Both writes go through
 * performSuspending on a writable connection inside a transaction, so an upsert or clear makes the
 * flow from observe emit again, with null after clear.
 */
package com.raldenor.core.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.raldenor.core.data.room.entity.CachedReferralEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ANNOTATION",
	"CAST_NEVER_SUCCEEDS",
	"DEPRECATION",
	"OVERRIDE_DEPRECATION",
	"RedundantVisibilityModifier",
	"REDUNDANT_PROJECTION")
public class CachedReferralDao_Impl(
  __db: RoomDatabase,
) : CachedReferralDao {
  /**
   * Built once and reused by every upsert. Each ? is filled by position, so the SQL column list
   * and bind indexes 1 to 7 must stay in the same order. A row that conflicts on a key is replaced
   * instead of failing the insert.
   */
  private val __insertAdapterOfCachedReferralEntity: EntityInsertAdapter<CachedReferralEntity> =
      object : EntityInsertAdapter<CachedReferralEntity>() {
    @Suppress("SdCardPath")
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `cached_referral` (`id`,`referralCode`,`totalReferrals`,`activeReferrals`,`totalEarnings`,`currentRank`,`updatedAt`) VALUES (?,?,?,?,?,?,?)"

    // A null referralCode, totalEarnings or currentRank is bound as SQL NULL, so it reads back as
    // null in observe.
    protected override fun bind(statement: SQLiteStatement, entity: CachedReferralEntity) {
      statement.bindLong(1, entity.id.toLong())
      val _tmpReferralCode: String? = entity.referralCode
      if (_tmpReferralCode == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpReferralCode)
      }
      statement.bindLong(3, entity.totalReferrals.toLong())
      statement.bindLong(4, entity.activeReferrals.toLong())
      val _tmpTotalEarnings: String? = entity.totalEarnings
      if (_tmpTotalEarnings == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpTotalEarnings)
      }
      val _tmpCurrentRank: String? = entity.currentRank
      if (_tmpCurrentRank == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpCurrentRank)
      }
      statement.bindLong(7, entity.updatedAt)
    }
  }

  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * The entity's id is written as given and not checked here, so only an entity stored with id 1
   * is seen by observe.
   */
  public override suspend fun upsert(entity: CachedReferralEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedReferralEntity.insert(_connection, entity)
  }

  /**
   * Emits null while no row has id 1, and a fresh value after each write to cached_referral.
   */
  public override fun observe(): Flow<CachedReferralEntity?> {
    val _sql: String = "SELECT * FROM cached_referral WHERE id = 1"
    return createFlow(__db, false, arrayOf("cached_referral")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, not by position, so a missing column throws here instead
        // of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReferralCode: Int = getColumnIndexOrThrow(_stmt, "referralCode")
        val _columnIndexOfTotalReferrals: Int = getColumnIndexOrThrow(_stmt, "totalReferrals")
        val _columnIndexOfActiveReferrals: Int = getColumnIndexOrThrow(_stmt, "activeReferrals")
        val _columnIndexOfTotalEarnings: Int = getColumnIndexOrThrow(_stmt, "totalEarnings")
        val _columnIndexOfCurrentRank: Int = getColumnIndexOrThrow(_stmt, "currentRank")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CachedReferralEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpReferralCode: String?
          if (_stmt.isNull(_columnIndexOfReferralCode)) {
            _tmpReferralCode = null
          } else {
            _tmpReferralCode = _stmt.getText(_columnIndexOfReferralCode)
          }
          val _tmpTotalReferrals: Int
          _tmpTotalReferrals = _stmt.getLong(_columnIndexOfTotalReferrals).toInt()
          val _tmpActiveReferrals: Int
          _tmpActiveReferrals = _stmt.getLong(_columnIndexOfActiveReferrals).toInt()
          val _tmpTotalEarnings: String?
          if (_stmt.isNull(_columnIndexOfTotalEarnings)) {
            _tmpTotalEarnings = null
          } else {
            _tmpTotalEarnings = _stmt.getText(_columnIndexOfTotalEarnings)
          }
          val _tmpCurrentRank: String?
          if (_stmt.isNull(_columnIndexOfCurrentRank)) {
            _tmpCurrentRank = null
          } else {
            _tmpCurrentRank = _stmt.getText(_columnIndexOfCurrentRank)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CachedReferralEntity(_tmpId,_tmpReferralCode,_tmpTotalReferrals,_tmpActiveReferrals,_tmpTotalEarnings,_tmpCurrentRank,_tmpUpdatedAt)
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
   * Deletes every row, not only id 1, so observe emits null afterwards.
   */
  public override suspend fun clear() {
    val _sql: String = "DELETE FROM cached_referral"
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
     * Empty because every column maps to Int, Long or String, which need no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
