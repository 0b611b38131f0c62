package com.raldenor.core.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.raldenor.core.data.room.entity.CachedInvestorEntity

import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CachedInvestorDao_Impl(
  __db: RoomDatabase,
) : CachedInvestorDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCachedInvestorEntity: EntityInsertAdapter<CachedInvestorEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfCachedInvestorEntity = object : EntityInsertAdapter<CachedInvestorEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_investor` (`id`,`totalGrossIncomeUsd`,`totalNetIncomeUsd`,`incomeTodayUsd`,`income7dUsd`,`income30dUsd`,`updatedAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedInvestorEntity) {
        statement.bindLong(1, entity.id.toLong())
        val _tmpTotalGrossIncomeUsd: String? = entity.totalGrossIncomeUsd
        if (_tmpTotalGrossIncomeUsd == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpTotalGrossIncomeUsd)
        }
        val _tmpTotalNetIncomeUsd: String? = entity.totalNetIncomeUsd
        if (_tmpTotalNetIncomeUsd == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTotalNetIncomeUsd)
        }
        val _tmpIncomeTodayUsd: String? = entity.incomeTodayUsd
        if (_tmpIncomeTodayUsd == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpIncomeTodayUsd)
        }
        val _tmpIncome7dUsd: String? = entity.income7dUsd
        if (_tmpIncome7dUsd == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpIncome7dUsd)
        }
        val _tmpIncome30dUsd: String? = entity.income30dUsd
        if (_tmpIncome30dUsd == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpIncome30dUsd)
        }
        statement.bindLong(7, entity.updatedAt)
      }
    }
  }

  public override suspend fun upsert(entity: CachedInvestorEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedInvestorEntity.insert(_connection, entity)
  }

  public override fun observe(): Flow<CachedInvestorEntity?> {
    val _sql: String = "SELECT * FROM cached_investor WHERE id = 1"
    return createFlow(__db, false, arrayOf("cached_investor")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTotalGrossIncomeUsd: Int = getColumnIndexOrThrow(_stmt, "totalGrossIncomeUsd")
        val _columnIndexOfTotalNetIncomeUsd: Int = getColumnIndexOrThrow(_stmt, "totalNetIncomeUsd")
        val _columnIndexOfIncomeTodayUsd: Int = getColumnIndexOrThrow(_stmt, "incomeTodayUsd")
        val _columnIndexOfIncome7dUsd: Int = getColumnIndexOrThrow(_stmt, "income7dUsd")
        val _columnIndexOfIncome30dUsd: Int = getColumnIndexOrThrow(_stmt, "income30dUsd")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CachedInvestorEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTotalGrossIncomeUsd: String?
          if (_stmt.isNull(_columnIndexOfTotalGrossIncomeUsd)) {
            _tmpTotalGrossIncomeUsd = null
          } else {
            _tmpTotalGrossIncomeUsd = _stmt.getText(_columnIndexOfTotalGrossIncomeUsd)
          }
          val _tmpTotalNetIncomeUsd: String?
          if (_stmt.isNull(_columnIndexOfTotalNetIncomeUsd)) {
            _tmpTotalNetIncomeUsd = null
          } else {
            _tmpTotalNetIncomeUsd = _stmt.getText(_columnIndexOfTotalNetIncomeUsd)
          }
          val _tmpIncomeTodayUsd: String?
          if (_stmt.isNull(_columnIndexOfIncomeTodayUsd)) {
            _tmpIncomeTodayUsd = null
          } else {
            _tmpIncomeTodayUsd = _stmt.getText(_columnIndexOfIncomeTodayUsd)
          }
          val _tmpIncome7dUsd: String?
          if (_stmt.isNull(_columnIndexOfIncome7dUsd)) {
            _tmpIncome7dUsd = null
          } else {
            _tmpIncome7dUsd = _stmt.getText(_columnIndexOfIncome7dUsd)
          }
          val _tmpIncome30dUsd: String?
          if (_stmt.isNull(_columnIndexOfIncome30dUsd)) {
            _tmpIncome30dUsd = null
          } else {
            _tmpIncome30dUsd = _stmt.getText(_columnIndexOfIncome30dUsd)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CachedInvestorEntity(_tmpId,_tmpTotalGrossIncomeUsd,_tmpTotalNetIncomeUsd,_tmpIncomeTodayUsd,_tmpIncome7dUsd,_tmpIncome30dUsd,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM cached_investor"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
