/*
 * Maps the API stats response into the repository snapshot, treating a null or blank overall
 * status as fresh. Each metric goes through metricValue, which looks up the per-source status for
 * its key and falls back to the overall status. Reasons, timestamp and TTL are copied through
 * unchanged.
 */
@file:JvmName("NetworkPulseRepositoryKt")

package com.raldenor.core.data.repository

import com.raldenor.core.network.api.NetworkStatsResponse
import com.raldenor.core.network.api.NetworkStatsSourceResponse

internal fun NetworkStatsResponse.toNetworkPulseData(): NetworkPulseData {
    val normalizedStatus = status?.takeIf { it.isNotBlank() } ?: NetworkPulseStatus.FRESH

    val capacity = metricValue(networkCapacityCu, normalizedStatus, sources, "network_capacity_cu")
    val liveCompute = metricValue(computePowerNow, normalizedStatus, sources, "compute_power_now")

    return NetworkPulseData(
        connectedDevices = metricValue(connectedDevicesTotal, normalizedStatus, sources, "connected_devices_total"),
        connectedUsers = metricValue(connectedUsersTotal, normalizedStatus, sources, "connected_users_total"),
        activeDevices = metricValue(activeDevicesNow, normalizedStatus, sources, "active_devices_now"),
        activeUsers = metricValue(activeUsersNow, normalizedStatus, sources, "active_users_now"),
        computePower = capacity ?: liveCompute,
        liveComputePower = liveCompute,
        networkCapacityCu = capacity,
        websiteViewers = metricValue(websiteViewersNow, normalizedStatus, sources, "website_viewers_now"),
        status = normalizedStatus,
        degradedReasons = degradedReasons,
        asOf = asOf,
        ttlSeconds = ttlSeconds,
    )
}

// A metric is dropped when its source (or, lacking one, the overall status) is unavailable.
private fun metricValue(
    rawValue: Long,
    overallStatus: String,
    sources: Map<String, NetworkStatsSourceResponse>,
    key: String,
): Long? {
    // A blank source status counts as absent, so a source status of "" with an overall status of
    // "unavailable" yields null.
    val sourceStatus = sources[key]?.status?.takeIf { it.isNotBlank() } ?: overallStatus
    return rawValue.takeIf { sourceStatus != NetworkPulseStatus.UNAVAILABLE }
}
