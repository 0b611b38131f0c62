/*
 * Gson-mapped body of the network stats endpoint, carrying freshness fields (as_of, ttl_seconds,
 * status, degraded_reasons), per-source entries keyed by name, and network-wide counts, averages
 * and capacity.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so absent JSON keys keep them. A missing count reads as 0, the
 * same as a reported zero, while nullable asOf, ttlSeconds and status show absence.
 */
data class NetworkStatsResponse(
    @SerializedName("as_of")
    val asOf: String? = null,
    @SerializedName("ttl_seconds")
    val ttlSeconds: Int? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("degraded_reasons")
    val degradedReasons: List<String> = emptyList(),
    @SerializedName("sources")
    val sources: Map<String, NetworkStatsSourceResponse> = emptyMap(),
    @SerializedName("active_miners_count")
    val activeMinersCount: Int = 0,
    @SerializedName("total_users_count")
    val totalUsersCount: Int = 0,
    @SerializedName("avg_daily_earnings")
    val avgDailyEarnings: Double = 0.0,
    @SerializedName("total_tasks_today")
    val totalTasksToday: Int = 0,
    @SerializedName("network_reliability")
    val networkReliability: Double = 0.0,
    @SerializedName("connected_devices_total")
    val connectedDevicesTotal: Long = 0L,
    @SerializedName("connected_users_total")
    val connectedUsersTotal: Long = 0L,
    @SerializedName("active_devices_now")
    val activeDevicesNow: Long = 0L,
    @SerializedName("active_users_now")
    val activeUsersNow: Long = 0L,
    @SerializedName("compute_power_now")
    val computePowerNow: Long = 0L,
    @SerializedName("website_viewers_now")
    val websiteViewersNow: Long = 0L,
    @SerializedName("network_capacity_cu")
    val networkCapacityCu: Long = 0L,
)
