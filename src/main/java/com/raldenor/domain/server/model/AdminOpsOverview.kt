/*
 * Pairs a required update instant with the queue summaries it describes.
 */
package com.raldenor.domain.server.model

import java.time.Instant

data class AdminOpsOverview(
    val updatedAt: Instant,
    val queues: AdminOpsQueues
)
