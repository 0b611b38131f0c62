/*
 * Holds RAM, storage and CPU values, each defaulting to zero when omitted.
 */
package com.raldenor.data.server.command

data class ServerConfig(
    val ramMb: Int = 0,
    val storageGb: Int = 0,
    val cpuPercent: Int = 0
)
