package com.raldenor.core.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.raldenor.core.data.room.entity.CachedMessageEntity

import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CachedMessageDao_Impl(
  __db: RoomDatabase,
) : CachedMessageDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCachedMessageEntity: EntityInsertAdapter<CachedMessageEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfCachedMessageEntity = object : EntityInsertAdapter<CachedMessageEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_messages` (`id`,`conversationId`,`senderName`,`content`,`createdAt`,`serverSeq`,`isOwn`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedMessageEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.conversationId)
        val _tmpSenderName: String? = entity.senderName
        if (_tmpSenderName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpSenderName)
        }
        statement.bindText(4, entity.content)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.serverSeq)
        val _tmp: Int = if (entity.isOwn) 1 else 0
        statement.bindLong(7, _tmp.toLong())
      }
    }
  }

  public override suspend fun upsertAll(items: List<CachedMessageEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedMessageEntity.insert(_connection, items)
  }

  public override fun observeByConversation(conversationId: String): Flow<List<CachedMessageEntity>> {
    val _sql: String = "SELECT * FROM cached_messages WHERE conversationId = ? ORDER BY serverSeq ASC, createdAt ASC"
    return createFlow(__db, false, arrayOf("cached_messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, conversationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfServerSeq: Int = getColumnIndexOrThrow(_stmt, "serverSeq")
        val _columnIndexOfIsOwn: Int = getColumnIndexOrThrow(_stmt, "isOwn")
        val _result: MutableList<CachedMessageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedMessageEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpSenderName: String?
          if (_stmt.isNull(_columnIndexOfSenderName)) {
            _tmpSenderName = null
          } else {
            _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          }
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpServerSeq: Long
          _tmpServerSeq = _stmt.getLong(_columnIndexOfServerSeq)
          val _tmpIsOwn: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsOwn).toInt()
          _tmpIsOwn = _tmp != 0
          _item = CachedMessageEntity(_tmpId,_tmpConversationId,_tmpSenderName,_tmpContent,_tmpCreatedAt,_tmpServerSeq,_tmpIsOwn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getByConversation(conversationId: String): List<CachedMessageEntity> {
    val _sql: String = "SELECT * FROM cached_messages WHERE conversationId = ? ORDER BY serverSeq ASC, createdAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, conversationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfServerSeq: Int = getColumnIndexOrThrow(_stmt, "serverSeq")
        val _columnIndexOfIsOwn: Int = getColumnIndexOrThrow(_stmt, "isOwn")
        val _result: MutableList<CachedMessageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedMessageEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpSenderName: String?
          if (_stmt.isNull(_columnIndexOfSenderName)) {
            _tmpSenderName = null
          } else {
            _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          }
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpServerSeq: Long
          _tmpServerSeq = _stmt.getLong(_columnIndexOfServerSeq)
          val _tmpIsOwn: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsOwn).toInt()
          _tmpIsOwn = _tmp != 0
          _item = CachedMessageEntity(_tmpId,_tmpConversationId,_tmpSenderName,_tmpContent,_tmpCreatedAt,_tmpServerSeq,_tmpIsOwn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByConversation(conversationId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM cached_messages WHERE conversationId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, conversationId)
      _stmt.step()
    }
  }

  public override suspend fun trimConversation(conversationId: String, maxCount: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM cached_messages WHERE conversationId = ? AND id NOT IN (SELECT id FROM cached_messages WHERE conversationId = ? ORDER BY serverSeq DESC LIMIT ?)"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, conversationId)
      _argIndex = 2
      _stmt.bindText(_argIndex, conversationId)
      _argIndex = 3
      _stmt.bindLong(_argIndex, maxCount.toLong())
      _stmt.step()
    }
  }

  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM cached_messages"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
