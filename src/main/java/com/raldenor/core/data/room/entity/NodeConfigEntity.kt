/*
 * Room table node_config holding a device's node settings: resource percentages, mode and
 * network-type strings, server port, an active flag and per-VM RAM, storage, network and battery
 * limits.
 */
package com.raldenor.core.data.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id defaults to 1, so rows built without one share a key; only the four vm fields set SQL
 * column defaults, so inserts omitting them store 256, 512, 100 and 10.
 */
@Entity(tableName = "node_config")
data class NodeConfigEntity(
    @PrimaryKey val id: Int = 1,
    val nodeId: String? = null,
    val deviceId: String = "",
    val ramPercent: Int = 50,
    val storagePercent: Int = 50,
    val cpuPercent: Int = 50,
    val nodeMode: String = "NETWORK_PROVIDER",
    val networkType: String = "WIFI_ONLY",
    val serverPort: Int = 8080,
    val isNodeActive: Boolean = false,
    @ColumnInfo(defaultValue = "256") val vmRamLimitMb: Int = 256,
    @ColumnInfo(defaultValue = "512") val vmStorageLimitMb: Int = 512,
    @ColumnInfo(defaultValue = "100") val vmNetworkLimitMbPer10s: Int = 100,
    @ColumnInfo(defaultValue = "10") val vmBatteryStopPercent: Int = 10
)
