/*
 * Carries task counts by lifecycle state for the ops overview queues.
 */
package com.raldenor.core.network.model.admin

data class AdminOpsTasksQueueDto(
    val pending: Int,
    val assigned: Int,
    val running: Int,
    val failed: Int,
)
