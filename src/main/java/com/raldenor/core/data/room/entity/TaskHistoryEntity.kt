package com.raldenor.core.data.room.entity

/**
 * completedAt and errorMessage default to null, and creditsEarned defaults to 0.
 */
data class TaskHistoryEntity(
    val id: String,
    val type: String,
    val status: String,
    val creditsEarned: Int = 0,
    val startedAt: Long,
    val completedAt: Long? = null,
    val errorMessage: String? = null
)
