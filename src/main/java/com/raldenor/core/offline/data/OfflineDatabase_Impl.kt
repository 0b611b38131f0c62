package com.raldenor.core.offline.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.DBUtil
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLite
import androidx.sqlite.SQLiteConnection
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.annotation.processing.Generated
import kotlin.Lazy
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class OfflineDatabase_Impl : OfflineDatabase() {
  private val _pendingOperationDao: Lazy<PendingOperationDao> = lazy {
    PendingOperationDao_Impl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "71f7e4a5a00d5aacc4ea136e58fa9eae", "cd09dd25e445eebe265485681246afb6") {
      public override fun createAllTables(connection: SQLiteConnection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `pending_operations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `priority` INTEGER NOT NULL, `payload` TEXT NOT NULL, `merge_key` TEXT, `created_at` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `max_retries` INTEGER NOT NULL, `last_error` TEXT, `status` TEXT NOT NULL)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `idx_status_priority` ON `pending_operations` (`status`, `priority`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `idx_type_merge_key` ON `pending_operations` (`type`, `merge_key`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `idx_created_at` ON `pending_operations` (`created_at`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '71f7e4a5a00d5aacc4ea136e58fa9eae')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `pending_operations`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        DBUtil.dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsPendingOperations: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPendingOperations.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsPendingOperations.put("type", TableInfo.Column("type", "TEXT", true, 0, null, 1))
        _columnsPendingOperations.put("priority", TableInfo.Column("priority", "INTEGER", true, 0,
            null, 1))
        _columnsPendingOperations.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null, 1))
        _columnsPendingOperations.put("merge_key", TableInfo.Column("merge_key", "TEXT", false, 0,
            null, 1))
        _columnsPendingOperations.put("created_at", TableInfo.Column("created_at", "INTEGER", true,
            0, null, 1))
        _columnsPendingOperations.put("retry_count", TableInfo.Column("retry_count", "INTEGER",
            true, 0, null, 1))
        _columnsPendingOperations.put("max_retries", TableInfo.Column("max_retries", "INTEGER",
            true, 0, null, 1))
        _columnsPendingOperations.put("last_error", TableInfo.Column("last_error", "TEXT", false, 0,
            null, 1))
        _columnsPendingOperations.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            1))
        val _foreignKeysPendingOperations: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesPendingOperations: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesPendingOperations.add(TableInfo.Index("idx_status_priority", false,
            listOf("status", "priority"), listOf("ASC", "ASC")))
        _indicesPendingOperations.add(TableInfo.Index("idx_type_merge_key", false,
            listOf("type", "merge_key"), listOf("ASC", "ASC")))
        _indicesPendingOperations.add(TableInfo.Index("idx_created_at", false, listOf("created_at"),
            listOf("ASC")))
        val _infoPendingOperations: TableInfo = TableInfo("pending_operations",
            _columnsPendingOperations, _foreignKeysPendingOperations, _indicesPendingOperations)
        val _existingPendingOperations: TableInfo = read(connection, "pending_operations")
        if (!_infoPendingOperations.equals(_existingPendingOperations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pending_operations(com.raldenor.core.offline.data.PendingOperationEntity).
              | Expected:
              |""".trimMargin() + _infoPendingOperations + """
              |
              | Found:
              |""".trimMargin() + _existingPendingOperations)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = LinkedHashMap()
    val _viewTables: MutableMap<String, Set<String>> = LinkedHashMap()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "pending_operations")
  }

  public override fun clearAllTables() {
    super.performClear(false, "pending_operations")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    _typeConvertersMap.put(PendingOperationDao::class, PendingOperationDao_Impl.requiredConverters)
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>>
      {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = LinkedHashSet()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out
      AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = ArrayList()
    return _autoMigrations
  }

  public override fun pendingOperationDao(): PendingOperationDao = _pendingOperationDao.value
}
