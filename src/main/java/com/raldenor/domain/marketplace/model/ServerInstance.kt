/*
 * A server tied to an order, customer and provider node, carrying its status, resource config and
 * latest metrics. The derived flags read status to decide which lifecycle actions apply; isHealthy
 * also compares lastMetricsAt with the current clock.
 */
package com.raldenor.domain.marketplace.model

import java.time.Instant

data class ServerInstance(
    val id: String,
    val orderId: String,
    val customerId: String,
    val providerNodeId: String,
    val displayName: String,
    val status: ServerStatus,
    val config: ServerConfig,
    val metrics: ServerMetrics?,
    val lastMetricsAt: Instant?,
    val errorMessage: String?,
    val createdAt: Instant,
    val order: Order? = null
) {
    // Running and reported metrics within the last 30 seconds
    val isHealthy: Boolean
        get() = status == ServerStatus.RUNNING &&
                lastMetricsAt != null &&
                Instant.now().epochSecond - lastMetricsAt.epochSecond < 30

    val canStart: Boolean
        get() = status == ServerStatus.STOPPED || status == ServerStatus.ERROR

    val canStop: Boolean
        get() = status == ServerStatus.RUNNING

    /**
     * ERROR is in both canStart and canRestart, so a failed server offers either action.
     */
    val canRestart: Boolean
        get() = status == ServerStatus.RUNNING || status == ServerStatus.ERROR
}
