/*
 * Suspend edit block that stores the work-schedule start time, counted in minutes after midnight,
 * into the mutable preferences.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetWorkScheduleStartEdit(private val minutesFromMidnight: Int) :
    suspend (MutablePreferences) -> Unit {
    /**
     * Out-of-range input is clamped, not rejected: 1440 is stored as 1439, and -30 as 0.
     */
    override suspend fun invoke(preferences: MutablePreferences) {
        // Clamp to a minute within one day (00:00..23:59)
        preferences[UserPreferences.PreferencesKeys.WORK_SCHEDULE_START] =
            minutesFromMidnight.coerceIn(0, 1439)
    }
}
