/*
 * Value type bundling a port, RAM and storage limits, and a package list, each with a default.
 */
package com.raldenor.data.task.proot

data class VmConfig(
    val port: Int = 8081,
    val ramLimitMb: Int = 256,
    val storageLimitMb: Int = 512,
    val packages: List<String> = emptyList()
)
