/*
 * Server resource sizes: RAM in megabytes, storage in gigabytes, CPU percent.
 */
package com.raldenor.domain.marketplace.model

data class ServerConfig(
    val ramMb: Int,
    val storageGb: Int,
    val cpuPercent: Int
)
