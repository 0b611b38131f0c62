/*
 * Immutable task counts by state: pending, assigned, running and failed.
 */
package com.raldenor.domain.server.model

data class AdminOpsTasksQueue(
    val pending: Int,
    val assigned: Int,
    val running: Int,
    val failed: Int
)
