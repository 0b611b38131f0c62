package com.raldenor.domain.device.repository

import com.raldenor.domain.device.model.DeviceInfo
import com.raldenor.domain.device.model.ResourceAllocation
import com.raldenor.domain.device.model.SystemLoad
import com.raldenor.domain.device.model.VmLimits
import kotlinx.coroutines.flow.Flow

/**
 * Repository interface for device scanning and resource management.
 */
interface DeviceRepository {
    /**
     * Scans the device and returns hardware information.
     *
     * @return DeviceInfo for the device
     */
    suspend fun scanDevice(): DeviceInfo

    /**
     * Gets the current resource allocation settings.
     *
     * @return ResourceAllocation currently stored
     */
    suspend fun getResourceAllocation(): ResourceAllocation

    /**
     * Updates the resource allocation settings.
     *
     * @param allocation The new allocation to apply
     */
    suspend fun saveResourceAllocation(allocation: ResourceAllocation)

    /**
     * Returns the current VM limits allocation.
     */
    suspend fun getVmLimits(): VmLimits

    /**
     * Observes VM limit updates.
     */
    fun observeVmLimits(): Flow<VmLimits>

    /**
     * Persists VM limits allocation.
     */
    suspend fun saveVmLimits(limits: VmLimits)

    /**
     * Observes system load.
     *
     * @return Flow emitting system load snapshots
     */
    fun observeSystemLoad(): Flow<SystemLoad>
}
