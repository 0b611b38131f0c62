/*
 * Per-user, per-date record of uptime and task targets against achieved counts.
 */
package com.raldenor.feature.profile

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

/**
 * Completion and XP claim are stored flags, not derived here from the counts.
 */
data class DailyGoal(
    val id: UUID, val userId: UUID, val goalDate: LocalDate,
    val uptimeTarget: Int, val uptimeAchieved: Int,
    val tasksTarget: Int, val tasksAchieved: Int,
    val isCompleted: Boolean, val xpClaimed: Boolean,
    val createdAt: LocalDateTime
)
