/*
 * Snapshot of node resource use covering CPU, RAM, storage, upload and download throughput, and
 * battery, all required.
 */
package com.raldenor.core.network.model.request

data class NodeMetricsRequest(
    val cpu_usage_percent: Double,
    val ram_usage_mb: Int,
    val storage_usage_gb: Int,
    val network_upload_kbps: Int,
    val network_download_kbps: Int,
    val battery_percent: Int
)
