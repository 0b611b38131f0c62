package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.raldenor.core.data.room.entity.NodeConfigEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NodeConfigDao {
    @Query("SELECT * FROM node_config WHERE id = 1")
    suspend fun getConfig(): NodeConfigEntity?

    @Query("SELECT * FROM node_config WHERE id = 1")
    fun observeConfig(): Flow<NodeConfigEntity?>

    /**
     * The aliases must match VmLimitsProjection's property names. The flow emits null while no row
     * with id 1 exists.
     */
    @Query("SELECT vmRamMb AS ramMb, vmStorageMb AS storageMb, networkLimitKB AS networkLimitKB, batteryLimitPercent AS batteryLimitPercent FROM node_config WHERE id = 1")
    fun observeVmLimits(): Flow<VmLimitsProjection?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertConfig(config: NodeConfigEntity)

    /**
     * These UPDATEs change nothing until upsertConfig has created the row with id 1.
     */
    @Query("UPDATE node_config SET isActive = :isActive WHERE id = 1")
    suspend fun updateNodeActive(isActive: Boolean)

    /**
     * Parameters bind by name, so their order differs from the SET order without effect.
     */
    @Query("UPDATE node_config SET cpuLimit = :cpu, vmStorageMb = :storage, vmRamMb = :ram WHERE id = 1")
    suspend fun updateResourceAllocation(ram: Int, storage: Int, cpu: Int)

    @Query("UPDATE node_config SET networkLimitKB = :network, batteryLimitPercent = :battery, vmRamMb = :ram, vmStorageMb = :storage WHERE id = 1")
    suspend fun updateVmLimits(ram: Int, storage: Int, network: Int, battery: Int)

    @Query("UPDATE node_config SET nodeId = :nodeId WHERE id = 1")
    suspend fun updateNodeId(nodeId: String)
}
