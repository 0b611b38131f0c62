/*
 * Room table recording each task run's type, status, credits earned and timing.
 */
package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * completedAt and errorMessage stay null unless the run stores them; credits start at 0.
 */
@Entity(tableName = "task_history")
data class TaskHistoryEntity(
    @PrimaryKey val id: String,
    val type: String,
    val status: String,
    val creditsEarned: Int = 0,
    val startedAt: Long,
    val completedAt: Long? = null,
    val errorMessage: String? = null
)
