package com.raldenor.core.data.room.entity

/**
 * Every field has a default, so NodeConfigEntity() is a complete config: 50% resources, port 8080,
 * node inactive.
 */
data class NodeConfigEntity(
    val id: Int = 1,
    val nodeId: String? = null,
    val deviceId: String = "",
    val ramPercent: Int = 50,
    val storagePercent: Int = 50,
    val cpuPercent: Int = 50,
    val nodeMode: String = "NETWORK_PROVIDER",
    val networkType: String = "WIFI_ONLY",
    val serverPort: Int = 8080,
    val isNodeActive: Boolean = false,
    val vmRamLimitMb: Int = 256,
    val vmStorageLimitMb: Int = 512,
    val vmNetworkLimitMbPer10s: Int = 100,
    val vmBatteryStopPercent: Int = 10
)
