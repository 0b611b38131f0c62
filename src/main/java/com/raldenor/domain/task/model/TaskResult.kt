/*
 * Outcome of one task run; data and error both default to null.
 */
package com.raldenor.domain.task.model

data class TaskResult(
    val taskId: String,
    val success: Boolean,
    val data: Map<String, Any>? = null,
    val error: String? = null,
    val executionTimeMs: Long = 0
)
