/*
 * Immutable task record; omitted fields default to priority 5, PENDING status, zero credits and
 * the creation time.
 */
package com.raldenor.domain.task.model

data class Task(
    val id: String,
    val type: TaskType,
    val payload: Map<String, Any>,
    val priority: Int = 5,
    val status: TaskStatus = TaskStatus.PENDING,
    val costCredits: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
