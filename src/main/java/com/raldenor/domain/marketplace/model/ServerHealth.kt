/*
 * Health snapshot for a server: only availability is non-null, while message, battery, network,
 * memory, status and timestamp are nullable.
 */
package com.raldenor.domain.marketplace.model

data class ServerHealth(
    val available: Boolean,
    val message: String?,
    val batteryLevel: Int?,
    val isCharging: Boolean?,
    val networkType: String?,
    val isNetworkAvailable: Boolean?,
    val availableMemoryMb: Long?,
    val healthStatus: String?,
    val timestamp: Long?
)
