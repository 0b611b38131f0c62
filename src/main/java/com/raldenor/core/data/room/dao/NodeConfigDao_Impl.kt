/*
 * Keeps one node configuration row in the node_config table of a RoomDatabase and reads it back.
 * Whole entities are written through an INSERT OR REPLACE adapter, and single groups of fields
 * through UPDATE statements aimed at the row with id 1. Each write runs inside a write transaction
 * via performSuspending. Reads either fetch the row once or return a Flow from createFlow that
 * re-runs the query whenever node_config changes. The UPDATE methods change nothing until a row
 * with id 1 exists, so an upsert of an entity whose id is 1 has to come first.
 */
package com.raldenor.core.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement

import com.raldenor.core.data.room.entity.NodeConfigEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "KotlinRedundantDiagnosticSuppress", "LocalVariableName", "REDUNDANT_NULLABLE")
public class NodeConfigDao_Impl(
  __db: RoomDatabase,
) : NodeConfigDao {
  private val __db: RoomDatabase

  /**
   * Builds and binds the INSERT OR REPLACE statement used by upsertConfig; it is created once in
   * init and reused for every upsert.
   */
  private val __insertAdapterOfNodeConfigEntity: EntityInsertAdapter<NodeConfigEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfNodeConfigEntity = object : EntityInsertAdapter<NodeConfigEntity>() {
      // With OR REPLACE, a row that collides on a unique key such as an existing id is deleted and
      // the new row written in its place, so upserting id 1 overwrites the whole config instead of
      // failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `node_config` (`id`,`nodeId`,`deviceId`,`ramPercent`,`storagePercent`,`cpuPercent`,`nodeMode`,`networkType`,`serverPort`,`isNodeActive`,`vmRamLimitMb`,`vmStorageLimitMb`,`vmNetworkLimitMbPer10s`,`vmBatteryStopPercent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder numbers are 1-based and follow the column list in createQuery, so adding or
      // reordering a column means changing both together.
      protected override fun bind(statement: SQLiteStatement, entity: NodeConfigEntity) {
        statement.bindLong(1, entity.id.toLong())
        val _tmpNodeId: String? = entity.nodeId
        // nodeId is the only nullable field, so it gets an explicit NULL instead of text.
        if (_tmpNodeId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpNodeId)
        }
        statement.bindText(3, entity.deviceId)
        statement.bindLong(4, entity.ramPercent.toLong())
        statement.bindLong(5, entity.storagePercent.toLong())
        statement.bindLong(6, entity.cpuPercent.toLong())
        statement.bindText(7, entity.nodeMode)
        statement.bindText(8, entity.networkType)
        statement.bindLong(9, entity.serverPort.toLong())
        // Booleans are stored as integers: true becomes 1 and false becomes 0.
        val _tmp: Int = if (entity.isNodeActive) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        statement.bindLong(11, entity.vmRamLimitMb.toLong())
        statement.bindLong(12, entity.vmStorageLimitMb.toLong())
        statement.bindLong(13, entity.vmNetworkLimitMbPer10s.toLong())
        statement.bindLong(14, entity.vmBatteryStopPercent.toLong())
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction (true); the adapter binds the entity
   * and executes the insert.
   */
  public override suspend fun upsertConfig(config: NodeConfigEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNodeConfigEntity.insert(_connection, config)
  }

  /**
   * Emits the row with id 1, or null while none exists, and emits again each time node_config is
   * invalidated by a write through this database.
   */
  public override fun observeConfig(): Flow<NodeConfigEntity?> {
    val _sql: String = "SELECT * FROM node_config WHERE id = 1"
    // The table list tells createFlow which invalidations trigger a re-query; a join on another
    // table added here would not refresh on that table's changes unless it is listed too.
    return createFlow(__db, false, arrayOf("node_config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when a column lookup or the mapping throws.
      try {
        // SELECT * gives no fixed column order, so each index is looked up by name;
        // getColumnIndexOrThrow fails if the table lacks that column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNodeId: Int = getColumnIndexOrThrow(_stmt, "nodeId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfRamPercent: Int = getColumnIndexOrThrow(_stmt, "ramPercent")
        val _columnIndexOfStoragePercent: Int = getColumnIndexOrThrow(_stmt, "storagePercent")
        val _columnIndexOfCpuPercent: Int = getColumnIndexOrThrow(_stmt, "cpuPercent")
        val _columnIndexOfNodeMode: Int = getColumnIndexOrThrow(_stmt, "nodeMode")
        val _columnIndexOfNetworkType: Int = getColumnIndexOrThrow(_stmt, "networkType")
        val _columnIndexOfServerPort: Int = getColumnIndexOrThrow(_stmt, "serverPort")
        val _columnIndexOfIsNodeActive: Int = getColumnIndexOrThrow(_stmt, "isNodeActive")
        val _columnIndexOfVmRamLimitMb: Int = getColumnIndexOrThrow(_stmt, "vmRamLimitMb")
        val _columnIndexOfVmStorageLimitMb: Int = getColumnIndexOrThrow(_stmt, "vmStorageLimitMb")
        val _columnIndexOfVmNetworkLimitMbPer10s: Int = getColumnIndexOrThrow(_stmt, "vmNetworkLimitMbPer10s")
        val _columnIndexOfVmBatteryStopPercent: Int = getColumnIndexOrThrow(_stmt, "vmBatteryStopPercent")
        val _result: NodeConfigEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // SQLite integers come back as Long and are narrowed with toInt, so a stored value
          // outside Int range wraps, e.g. 2147483648 reads as -2147483648.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpNodeId: String?
          if (_stmt.isNull(_columnIndexOfNodeId)) {
            _tmpNodeId = null
          } else {
            _tmpNodeId = _stmt.getText(_columnIndexOfNodeId)
          }
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpRamPercent: Int
          _tmpRamPercent = _stmt.getLong(_columnIndexOfRamPercent).toInt()
          val _tmpStoragePercent: Int
          _tmpStoragePercent = _stmt.getLong(_columnIndexOfStoragePercent).toInt()
          val _tmpCpuPercent: Int
          _tmpCpuPercent = _stmt.getLong(_columnIndexOfCpuPercent).toInt()
          val _tmpNodeMode: String
          _tmpNodeMode = _stmt.getText(_columnIndexOfNodeMode)
          val _tmpNetworkType: String
          _tmpNetworkType = _stmt.getText(_columnIndexOfNetworkType)
          val _tmpServerPort: Int
          _tmpServerPort = _stmt.getLong(_columnIndexOfServerPort).toInt()
          val _tmpIsNodeActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsNodeActive).toInt()
          // Any nonzero stored value reads as true, not just 1.
          _tmpIsNodeActive = _tmp != 0
          val _tmpVmRamLimitMb: Int
          _tmpVmRamLimitMb = _stmt.getLong(_columnIndexOfVmRamLimitMb).toInt()
          val _tmpVmStorageLimitMb: Int
          _tmpVmStorageLimitMb = _stmt.getLong(_columnIndexOfVmStorageLimitMb).toInt()
          val _tmpVmNetworkLimitMbPer10s: Int
          _tmpVmNetworkLimitMbPer10s = _stmt.getLong(_columnIndexOfVmNetworkLimitMbPer10s).toInt()
          val _tmpVmBatteryStopPercent: Int
          _tmpVmBatteryStopPercent = _stmt.getLong(_columnIndexOfVmBatteryStopPercent).toInt()
          _result = NodeConfigEntity(_tmpId,_tmpNodeId,_tmpDeviceId,_tmpRamPercent,_tmpStoragePercent,_tmpCpuPercent,_tmpNodeMode,_tmpNetworkType,_tmpServerPort,_tmpIsNodeActive,_tmpVmRamLimitMb,_tmpVmStorageLimitMb,_tmpVmNetworkLimitMbPer10s,_tmpVmBatteryStopPercent)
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
   * Reads the same row as observeConfig once, read-only and outside a transaction, and returns
   * null when no row with id 1 exists.
   */
  public override suspend fun getConfig(): NodeConfigEntity? {
    val _sql: String = "SELECT * FROM node_config WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNodeId: Int = getColumnIndexOrThrow(_stmt, "nodeId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfRamPercent: Int = getColumnIndexOrThrow(_stmt, "ramPercent")
        val _columnIndexOfStoragePercent: Int = getColumnIndexOrThrow(_stmt, "storagePercent")
        val _columnIndexOfCpuPercent: Int = getColumnIndexOrThrow(_stmt, "cpuPercent")
        val _columnIndexOfNodeMode: Int = getColumnIndexOrThrow(_stmt, "nodeMode")
        val _columnIndexOfNetworkType: Int = getColumnIndexOrThrow(_stmt, "networkType")
        val _columnIndexOfServerPort: Int = getColumnIndexOrThrow(_stmt, "serverPort")
        val _columnIndexOfIsNodeActive: Int = getColumnIndexOrThrow(_stmt, "isNodeActive")
        val _columnIndexOfVmRamLimitMb: Int = getColumnIndexOrThrow(_stmt, "vmRamLimitMb")
        val _columnIndexOfVmStorageLimitMb: Int = getColumnIndexOrThrow(_stmt, "vmStorageLimitMb")
        val _columnIndexOfVmNetworkLimitMbPer10s: Int = getColumnIndexOrThrow(_stmt, "vmNetworkLimitMbPer10s")
        val _columnIndexOfVmBatteryStopPercent: Int = getColumnIndexOrThrow(_stmt, "vmBatteryStopPercent")
        val _result: NodeConfigEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpNodeId: String?
          if (_stmt.isNull(_columnIndexOfNodeId)) {
            _tmpNodeId = null
          } else {
            _tmpNodeId = _stmt.getText(_columnIndexOfNodeId)
          }
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpRamPercent: Int
          _tmpRamPercent = _stmt.getLong(_columnIndexOfRamPercent).toInt()
          val _tmpStoragePercent: Int
          _tmpStoragePercent = (_stmt.getLong(_columnIndexOfStoragePercent)).toInt()
          val _tmpCpuPercent: Int
          _tmpCpuPercent = _stmt.getLong(_columnIndexOfCpuPercent).toInt()
          val _tmpNodeMode: String
          _tmpNodeMode = _stmt.getText(_columnIndexOfNodeMode)
          val _tmpNetworkType: String
          _tmpNetworkType = _stmt.getText(_columnIndexOfNetworkType)
          val _tmpServerPort: Int
          _tmpServerPort = (_stmt.getLong(_columnIndexOfServerPort)).toInt()
          val _tmpIsNodeActive: Boolean
          val _tmp: Int
          _tmp = (_stmt.getLong(_columnIndexOfIsNodeActive)).toInt()
          _tmpIsNodeActive = _tmp != 0
          val _tmpVmRamLimitMb: Int
          _tmpVmRamLimitMb = (_stmt.getLong(_columnIndexOfVmRamLimitMb)).toInt()
          val _tmpVmStorageLimitMb: Int
          _tmpVmStorageLimitMb = (_stmt.getLong(_columnIndexOfVmStorageLimitMb)).toInt()
          val _tmpVmNetworkLimitMbPer10s: Int
          _tmpVmNetworkLimitMbPer10s = (_stmt.getLong(_columnIndexOfVmNetworkLimitMbPer10s)).toInt()
          val _tmpVmBatteryStopPercent: Int
          _tmpVmBatteryStopPercent = (_stmt.getLong(_columnIndexOfVmBatteryStopPercent)).toInt()
          _result = NodeConfigEntity(_tmpId,_tmpNodeId,_tmpDeviceId,_tmpRamPercent,_tmpStoragePercent,_tmpCpuPercent,_tmpNodeMode,_tmpNetworkType,_tmpServerPort,_tmpIsNodeActive,_tmpVmRamLimitMb,_tmpVmStorageLimitMb,_tmpVmNetworkLimitMbPer10s,_tmpVmBatteryStopPercent)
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
   * Emits just the four VM limit columns of row id 1, or null when that row is absent, and
   * re-emits on each node_config change.
   */
  public override fun observeVmLimits(): Flow<VmLimitsProjection?> {
    // trimMargin strips each line up to and including its leading | and drops the blank first and
    // last lines.
    val _sql: String = """
        |
        |        SELECT vmRamLimitMb, vmStorageLimitMb, vmNetworkLimitMbPer10s, vmBatteryStopPercent
        |        FROM node_config
        |        WHERE id = 1
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("node_config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // These indices are fixed because the SELECT names the columns in this order, so changing
        // the column list means updating these numbers.
        val _columnIndexOfVmRamLimitMb: Int = 0
        val _columnIndexOfVmStorageLimitMb: Int = 1
        val _columnIndexOfVmNetworkLimitMbPer10s: Int = 2
        val _columnIndexOfVmBatteryStopPercent: Int = 3
        val _result: VmLimitsProjection?
        if (_stmt.step()) {
          val _tmpVmRamLimitMb: Int
          _tmpVmRamLimitMb = _stmt.getLong(_columnIndexOfVmRamLimitMb).toInt()
          val _tmpVmStorageLimitMb: Int
          _tmpVmStorageLimitMb = _stmt.getLong(_columnIndexOfVmStorageLimitMb).toInt()
          val _tmpVmNetworkLimitMbPer10s: Int
          _tmpVmNetworkLimitMbPer10s = _stmt.getLong(_columnIndexOfVmNetworkLimitMbPer10s).toInt()
          val _tmpVmBatteryStopPercent: Int
          _tmpVmBatteryStopPercent = _stmt.getLong(_columnIndexOfVmBatteryStopPercent).toInt()
          // Values are passed by position, in the same order as the SELECT list.
          _result = VmLimitsProjection(_tmpVmRamLimitMb,_tmpVmStorageLimitMb,_tmpVmNetworkLimitMbPer10s,_tmpVmBatteryStopPercent)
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
   * Sets only isNodeActive on row id 1 in a write transaction; with no such row the UPDATE matches
   * nothing and the call still returns normally.
   */
  public override suspend fun updateNodeActive(isActive: Boolean) {
    val _sql: String = "UPDATE node_config SET isNodeActive = ? WHERE id = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (isActive) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        // A single step executes the UPDATE; there are no result rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes the three percent values in one statement so they change together, with no range check,
   * so values outside 0 to 100 are stored as given.
   */
  public override suspend fun updateResourceAllocation(
    ram: Int,
    storage: Int,
    cpu: Int,
  ) {
    val _sql: String = "UPDATE node_config SET ramPercent = ?, storagePercent = ?, cpuPercent = ? WHERE id = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ram.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, storage.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, cpu.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The parameter is non-null, so this can set nodeId but not clear it; going back to NULL takes
   * upsertConfig with a null nodeId.
   */
  public override suspend fun updateNodeId(nodeId: String) {
    val _sql: String = "UPDATE node_config SET nodeId = ? WHERE id = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, nodeId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * ram, storage, network and battery bind to placeholders 1 to 4 in the order of the SET clause.
   */
  public override suspend fun updateVmLimits(
    ram: Int,
    storage: Int,
    network: Int,
    battery: Int,
  ) {
    val _sql: String = """
        |
        |        UPDATE node_config
        |        SET vmRamLimitMb = ?, vmStorageLimitMb = ?,
        |            vmNetworkLimitMbPer10s = ?, vmBatteryStopPercent = ?
        |        WHERE id = 1
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ram.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, storage.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, network.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, battery.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps to an Int, String or Boolean, so no type
     * converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
