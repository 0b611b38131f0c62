/*
 * Holds one pending task's id, type and priority, all as strings.
 */
package com.raldenor.core.network.model.request

data class PendingTaskDto(
    val task_id: String,
    val type: String,
    val priority: String,
)
