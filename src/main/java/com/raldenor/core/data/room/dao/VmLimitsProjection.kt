package com.raldenor.core.data.room.dao

/**
 * The VM limit columns of node_config, as read by NodeConfigDao.observeVmLimits.
 */
data class VmLimitsProjection(
    val vmRamLimitMb: Int,
    val vmStorageLimitMb: Int,
    val vmNetworkLimitMbPer10s: Int,
    val vmBatteryStopPercent: Int,
)
