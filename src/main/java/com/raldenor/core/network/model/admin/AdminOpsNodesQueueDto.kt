/*
 * Carries node counts by state for the ops overview queues.
 */
package com.raldenor.core.network.model.admin

data class AdminOpsNodesQueueDto(
    val online: Int,
    val offline: Int,
    val busy: Int,
    val maintenance: Int,
)
