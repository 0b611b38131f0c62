/*
 * Serves device data to the domain layer from three sources. Hardware scans and live load come
 * straight from the scanner and the monitor. Resource percentages and VM limits live in one stored
 * node configuration, read and written through NodeConfigDao. Every read of that configuration
 * turns a missing row into the model's default values, so callers never receive null. Both save
 * methods first check whether the row exists, then either update only their own columns or insert
 * a fresh entity, so once a row exists, saving one group of settings leaves the other group
 * unchanged.
 */
package com.raldenor.data.device.repository

import com.raldenor.core.data.room.dao.NodeConfigDao
import com.raldenor.core.data.room.entity.NodeConfigEntity
import com.raldenor.data.device.monitor.ResourceMonitor
import com.raldenor.data.device.scanner.DeviceScanner
import com.raldenor.domain.device.model.DeviceInfo
import com.raldenor.domain.device.model.ResourceAllocation
import com.raldenor.domain.device.model.SystemLoad
import com.raldenor.domain.device.model.VmLimits
import com.raldenor.domain.device.repository.DeviceRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * ## Clean Architecture Role: Repository Implementation (Data Layer)
 * This class implements the `DeviceRepository` interface defined in the Domain layer.
 * It bridges the gap between raw Android Hardware (via `DeviceScanner` and `ResourceMonitor`)
 * and Room Database (via `NodeConfigDao`), providing a unified source of truth to the Domain/UseCases.
 */
@Singleton
class DeviceRepositoryImpl @Inject constructor(
    private val deviceScanner: DeviceScanner,
    private val resourceMonitor: ResourceMonitor,
    private val nodeConfigDao: NodeConfigDao
) : DeviceRepository {

    /**
     * Delegates directly to the scanner; the result is neither cached nor stored here.
     */
    override suspend fun scanDevice(): DeviceInfo {
        return deviceScanner.scan()
    }

    /**
     * Returns the monitor's flow unchanged, so when and how often values arrive is decided
     * entirely by the monitor.
     */
    override fun observeSystemLoad(): Flow<SystemLoad> {
        return resourceMonitor.observeSystemLoad()
    }

    override suspend fun getResourceAllocation(): ResourceAllocation {
        // A null config means nothing has been saved yet, and the else branch then returns
        // ResourceAllocation's constructor defaults.
        val config = nodeConfigDao.getConfig()
        return if (config != null) {
            ResourceAllocation(
                ramPercent = config.ramPercent,
                storagePercent = config.storagePercent,
                cpuPercent = config.cpuPercent
            )
        } else {
            ResourceAllocation() // Default values
        }
    }

    override suspend fun saveResourceAllocation(allocation: ResourceAllocation) {
        val existing = nodeConfigDao.getConfig()

        if (existing != null) {
            // Updates only the three percentage columns, so any VM limits already stored in the
            // row survive this save.
            nodeConfigDao.updateResourceAllocation(
                ram = allocation.ramPercent,
                storage = allocation.storagePercent,
                cpu = allocation.cpuPercent
            )
        } else {
            // Initial insertion with default caps if config doesn't exist yet
            val newConfig = NodeConfigEntity(
                ramPercent = allocation.ramPercent,
                storagePercent = allocation.storagePercent,
                cpuPercent = allocation.cpuPercent
            )
            // The VM limit fields of this new entity take NodeConfigEntity's defaults, and
            // getVmLimits returns those until saveVmLimits runs.
            nodeConfigDao.upsertConfig(newConfig)
        }
    }

    override suspend fun getVmLimits(): VmLimits {
        val config = nodeConfigDao.getConfig()
        return if (config != null) {
            VmLimits(
                ramLimitMb = config.vmRamLimitMb,
                storageLimitMb = config.vmStorageLimitMb,
                networkLimitMbPer10s = config.vmNetworkLimitMbPer10s,
                batteryStopPercent = config.vmBatteryStopPercent
            )
        } else {
            VmLimits()
        }
    }

    override suspend fun saveVmLimits(limits: VmLimits) {
        val existing = nodeConfigDao.getConfig()
        if (existing != null) {
            // Writes only the four VM limit columns, leaving the resource percentages already in
            // the row untouched.
            nodeConfigDao.updateVmLimits(
                ram = limits.ramLimitMb,
                storage = limits.storageLimitMb,
                network = limits.networkLimitMbPer10s,
                battery = limits.batteryStopPercent
            )
        } else {
            // Only the VM fields are set here, so the three percentages take NodeConfigEntity's
            // defaults until saveResourceAllocation runs.
            val newConfig = NodeConfigEntity(
                vmRamLimitMb = limits.ramLimitMb,
                vmStorageLimitMb = limits.storageLimitMb,
                vmNetworkLimitMbPer10s = limits.networkLimitMbPer10s,
                vmBatteryStopPercent = limits.batteryStopPercent
            )
            nodeConfigDao.upsertConfig(newConfig)
        }
    }

    override fun observeVmLimits(): Flow<VmLimits> {
        // Each emission of the DAO's projection becomes a VmLimits, and a null emission becomes
        // VmLimits(), so collectors always receive a usable value and never null.
        return nodeConfigDao.observeVmLimits().map { projection ->
            if (projection != null) {
                VmLimits(
                    ramLimitMb = projection.vmRamLimitMb,
                    storageLimitMb = projection.vmStorageLimitMb,
                    networkLimitMbPer10s = projection.vmNetworkLimitMbPer10s,
                    batteryStopPercent = projection.vmBatteryStopPercent
                )
            } else {
                VmLimits()
            }
        }
    }
}
