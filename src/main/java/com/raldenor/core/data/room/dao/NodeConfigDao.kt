/*
 * Declares Room access to a single node configuration row with id 1. It can be read once as a
 * suspend call or watched as flows, replaced whole through upsertConfig, or changed by targeted
 * UPDATE statements for the active flag, resource percentages, VM limits and node id.
 */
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
     * The selected columns must match VmLimitsProjection's property names. The flow emits null while
     * no row with id 1 exists.
     */
    @Query("SELECT vmRamLimitMb, vmStorageLimitMb, vmNetworkLimitMbPer10s, vmBatteryStopPercent FROM node_config WHERE id = 1")
    fun observeVmLimits(): Flow<VmLimitsProjection?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertConfig(config: NodeConfigEntity)

    /**
     * Each update touches only the row with id 1 and does nothing if that row is absent.
     * upsertConfig must store the row first for these updates to take effect.
     */
    @Query("UPDATE node_config SET isNodeActive = :isActive WHERE id = 1")
    suspend fun updateNodeActive(isActive: Boolean)

    @Query("UPDATE node_config SET ramPercent = :ram, storagePercent = :storage, cpuPercent = :cpu WHERE id = 1")
    suspend fun updateResourceAllocation(ram: Int, storage: Int, cpu: Int)

    @Query("UPDATE node_config SET vmRamLimitMb = :ram, vmStorageLimitMb = :storage, vmNetworkLimitMbPer10s = :network, vmBatteryStopPercent = :battery WHERE id = 1")
    suspend fun updateVmLimits(ram: Int, storage: Int, network: Int, battery: Int)

    @Query("UPDATE node_config SET nodeId = :nodeId WHERE id = 1")
    suspend fun updateNodeId(nodeId: String)
}
