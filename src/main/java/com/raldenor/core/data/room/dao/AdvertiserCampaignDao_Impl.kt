/*
 * Runs the advertiser_campaigns SQL behind the campaign DAO on a RoomDatabase. Writes go through
 * performSuspending inside a transaction, and getAll runs read-only. Statements prepared here are
 * closed in finally blocks. One insert adapter, built in init, binds the entity's eighteen fields
 * by position. getAll turns each result row back into an entity through column indexes looked up
 * by name.
 */
package com.raldenor.core.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.raldenor.core.data.room.entity.AdvertiserCampaignEntity

import kotlin.reflect.KClass

/**
 * Holds the database passed at construction and the insert adapter, and neither changes after
 * init.
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING", "LocalVariableName")
public class AdvertiserCampaignDao_Impl(
  __db: RoomDatabase,
) : AdvertiserCampaignDao {
  /**
   * Every method borrows its connection from this database through performSuspending.
   */
  private val __db: RoomDatabase

  /**
   * Reused by every insert, so the order of its bind calls must match the column list in its
   * INSERT text.
   */
  private val __insertAdapterOfAdvertiserCampaignEntity: EntityInsertAdapter<AdvertiserCampaignEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAdvertiserCampaignEntity = object : EntityInsertAdapter<AdvertiserCampaignEntity>() {
      // nullif(?, 0) binds NULL in place of an id of 0, so an entity with id 0 is stored without
      // its own id value. Any other id, say 7, is written as given, and if a row conflicts, OR
      // REPLACE removes that row before inserting.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `advertiser_campaigns` (`id`,`name`,`status`,`format`,`budgetUsd`,`spentUsd`,`impressions`,`clicks`,`ctrPercent`,`cpcUsd`,`startDateLabel`,`endDateLabel`,`dailyBudgetUsd`,`creativeType`,`creativeName`,`conversions`,`viewRatePercent`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 18 follow the column list above. Int counters are widened with toLong, and
      // every text field is non-null, so no bindNull branch is needed.
      protected override fun bind(statement: SQLiteStatement, entity: AdvertiserCampaignEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.status)
        statement.bindText(4, entity.format)
        statement.bindText(5, entity.budgetUsd)
        statement.bindText(6, entity.spentUsd)
        statement.bindLong(7, entity.impressions.toLong())
        statement.bindLong(8, entity.clicks.toLong())
        statement.bindText(9, entity.ctrPercent)
        statement.bindText(10, entity.cpcUsd)
        statement.bindText(11, entity.startDateLabel)
        statement.bindText(12, entity.endDateLabel)
        statement.bindText(13, entity.dailyBudgetUsd)
        statement.bindText(14, entity.creativeType)
        statement.bindText(15, entity.creativeName)
        statement.bindLong(16, entity.conversions.toLong())
        statement.bindLong(17, entity.viewRatePercent.toLong())
        statement.bindLong(18, entity.createdAt)
      }
    }
  }

  /**
   * Runs as a write in a transaction and returns the row id of the inserted row from
   * insertAndReturnId.
   */
  public override suspend fun insert(campaign: AdvertiserCampaignEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfAdvertiserCampaignEntity.insertAndReturnId(_connection, campaign)
    _result
  }

  public override suspend fun getAll(): List<AdvertiserCampaignEntity> {
    val _sql: String = "SELECT * FROM advertiser_campaigns ORDER BY createdAt DESC"
    // Read-only and outside a transaction; an empty table yields an empty list, not null.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved once by name before the loop, so mapping does not depend on SELECT
        // * column order. A missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfFormat: Int = getColumnIndexOrThrow(_stmt, "format")
        val _columnIndexOfBudgetUsd: Int = getColumnIndexOrThrow(_stmt, "budgetUsd")
        val _columnIndexOfSpentUsd: Int = getColumnIndexOrThrow(_stmt, "spentUsd")
        val _columnIndexOfImpressions: Int = getColumnIndexOrThrow(_stmt, "impressions")
        val _columnIndexOfClicks: Int = getColumnIndexOrThrow(_stmt, "clicks")
        val _columnIndexOfCtrPercent: Int = getColumnIndexOrThrow(_stmt, "ctrPercent")
        val _columnIndexOfCpcUsd: Int = getColumnIndexOrThrow(_stmt, "cpcUsd")
        val _columnIndexOfStartDateLabel: Int = getColumnIndexOrThrow(_stmt, "startDateLabel")
        val _columnIndexOfEndDateLabel: Int = getColumnIndexOrThrow(_stmt, "endDateLabel")
        val _columnIndexOfDailyBudgetUsd: Int = getColumnIndexOrThrow(_stmt, "dailyBudgetUsd")
        val _columnIndexOfCreativeType: Int = getColumnIndexOrThrow(_stmt, "creativeType")
        val _columnIndexOfCreativeName: Int = getColumnIndexOrThrow(_stmt, "creativeName")
        val _columnIndexOfConversions: Int = getColumnIndexOrThrow(_stmt, "conversions")
        val _columnIndexOfViewRatePercent: Int = getColumnIndexOrThrow(_stmt, "viewRatePercent")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<AdvertiserCampaignEntity> = mutableListOf()
        // Each step() moves to the next row and returns false after the last, which ends the loop.
        while (_stmt.step()) {
          val _item: AdvertiserCampaignEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpFormat: String
          _tmpFormat = _stmt.getText(_columnIndexOfFormat)
          val _tmpBudgetUsd: String
          _tmpBudgetUsd = _stmt.getText(_columnIndexOfBudgetUsd)
          val _tmpSpentUsd: String
          _tmpSpentUsd = _stmt.getText(_columnIndexOfSpentUsd)
          val _tmpImpressions: Int
          // Integer columns are read as Long and narrowed with toInt, which keeps only the low 32
          // bits; values written from the Int fields round-trip unchanged.
          _tmpImpressions = _stmt.getLong(_columnIndexOfImpressions).toInt()
          val _tmpClicks: Int
          _tmpClicks = _stmt.getLong(_columnIndexOfClicks).toInt()
          val _tmpCtrPercent: String
          _tmpCtrPercent = _stmt.getText(_columnIndexOfCtrPercent)
          val _tmpCpcUsd: String
          _tmpCpcUsd = _stmt.getText(_columnIndexOfCpcUsd)
          val _tmpStartDateLabel: String
          _tmpStartDateLabel = _stmt.getText(_columnIndexOfStartDateLabel)
          val _tmpEndDateLabel: String
          _tmpEndDateLabel = _stmt.getText(_columnIndexOfEndDateLabel)
          val _tmpDailyBudgetUsd: String
          _tmpDailyBudgetUsd = _stmt.getText(_columnIndexOfDailyBudgetUsd)
          val _tmpCreativeType: String
          _tmpCreativeType = _stmt.getText(_columnIndexOfCreativeType)
          val _tmpCreativeName: String
          _tmpCreativeName = _stmt.getText(_columnIndexOfCreativeName)
          val _tmpConversions: Int
          _tmpConversions = _stmt.getLong(_columnIndexOfConversions).toInt()
          val _tmpViewRatePercent: Int
          _tmpViewRatePercent = _stmt.getLong(_columnIndexOfViewRatePercent).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Arguments are positional and must stay in the entity constructor's parameter order.
          _item = AdvertiserCampaignEntity(_tmpId,_tmpName,_tmpStatus,_tmpFormat,_tmpBudgetUsd,_tmpSpentUsd,_tmpImpressions,_tmpClicks,_tmpCtrPercent,_tmpCpcUsd,_tmpStartDateLabel,_tmpEndDateLabel,_tmpDailyBudgetUsd,_tmpCreativeType,_tmpCreativeName,_tmpConversions,_tmpViewRatePercent,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement even when a lookup or mapping throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: Long) {
    val _sql: String = "DELETE FROM advertiser_campaigns WHERE id = ?"
    // Binds id to the one placeholder and steps once inside a write transaction. An id with no
    // matching row deletes nothing and raises no error.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM advertiser_campaigns"
    // Removes every campaign row with one statement; on an empty table it changes nothing.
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
     * Empty, because every field binds directly as text or integer without type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
