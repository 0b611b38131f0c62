/*
 * Immutable snapshot of network metrics with status metadata; a null metric means it was dropped
 * or never loaded, and status defaults to the loading constant.
 */
package com.raldenor.core.data.repository

data class NetworkPulseData(
    val connectedDevices: Long? = null,
    val connectedUsers: Long? = null,
    val activeDevices: Long? = null,
    val activeUsers: Long? = null,
    val computePower: Long? = null,
    val liveComputePower: Long? = null,
    val networkCapacityCu: Long? = null,
    val websiteViewers: Long? = null,
    val status: String = NetworkPulseStatus.LOADING,
    val degradedReasons: List<String> = emptyList(),
    val asOf: String? = null,
    val ttlSeconds: Int? = null,
)
