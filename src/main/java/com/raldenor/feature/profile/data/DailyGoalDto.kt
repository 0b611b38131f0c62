/*
 * Holds one day's goal record: uptime and task targets beside achieved counts, plus completion and
 * XP-claim flags.
 */
package com.raldenor.feature.profile.data

data class DailyGoalDto(
    val id: String,
    val user_id: String,
    val goal_date: String,
    val uptime_target: Int,
    val uptime_achieved: Int,
    val tasks_target: Int,
    val tasks_achieved: Int,
    val is_completed: Boolean,
    val xp_claimed: Boolean,
    val created_at: String,
)
