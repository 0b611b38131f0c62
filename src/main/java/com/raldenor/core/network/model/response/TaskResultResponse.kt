/*
 * Pairs a task_id with its result map and completion time.
 */
package com.raldenor.core.network.model.response

data class TaskResultResponse(
    val task_id: String,
    val result: Map<String, Any>,
    val completed_at: String
)
