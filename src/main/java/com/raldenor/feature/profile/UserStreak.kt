/*
 * Records a user's current and longest runs of activity days, with the last active date, which may
 * be null.
 */
package com.raldenor.feature.profile

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

data class UserStreak(
    val userId: UUID,
    val currentStreak: Int,
    val longestStreak: Int,
    val lastActivityDate: LocalDate?,
    val updatedAt: LocalDateTime
)
