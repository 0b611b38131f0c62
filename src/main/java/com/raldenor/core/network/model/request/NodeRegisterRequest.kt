/*
 * Holds a device's identity, display name, hardware sizes, battery state and network type in one
 * value.
 */
package com.raldenor.core.network.model.request

data class NodeRegisterRequest(
    val device_id: String,
    val name: String,
    val cpu_cores: Int,
    val ram_mb: Int,
    val storage_gb: Int,
    val battery_percent: Int,
    val is_charging: Boolean,
    val network_type: String,
)
