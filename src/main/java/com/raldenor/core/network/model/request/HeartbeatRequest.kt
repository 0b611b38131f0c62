/*
 * Node heartbeat body; CPU, RAM, uptime and bandwidth default to zero when a caller omits them.
 */
package com.raldenor.core.network.model.request

data class HeartbeatRequest(
    val node_id: String,
    val status: String,
    val battery_percent: Int,
    val is_charging: Boolean,
    val network_type: String,
    val cpu_usage_percent: Double = 0.0,
    val ram_usage_mb: Int = 0,
    val uptime_seconds: Long = 0,
    val bandwidth_mbps: Double = 0.0
)
