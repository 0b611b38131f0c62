/*
 * Per-user streak counts; the activity date and maintenance flag may be null.
 */
package com.raldenor.feature.profile.data

data class StreakDto(
    val user_id: String,
    val current_streak: Int,
    val longest_streak: Int,
    val last_activity_date: String?,
    val updated_at: String,
    val protected_by_maintenance: Boolean? = null
)
