/*
 * Holds one date's registration, active user and dau counts.
 */
package com.raldenor.domain.server.model

data class DailyUserStat(
    val date: String,
    val registrations: Long,
    val activeUsers: Long,
    val dau: Long
)
