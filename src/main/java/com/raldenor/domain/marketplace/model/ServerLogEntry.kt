/*
 * One log line with a Long timestamp; the deployment, method and path fields are optional.
 */
package com.raldenor.domain.marketplace.model

data class ServerLogEntry(
    val timestamp: Long,
    val level: String,
    val message: String,
    val deploymentId: String?,
    val method: String?,
    val path: String?
)
