/*
 * Suspend edit block that stores the work-schedule end time, counted in minutes after midnight,
 * into the mutable preferences.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetWorkScheduleEndEdit(private val minutesFromMidnight: Int) :
    suspend (MutablePreferences) -> Unit {
    /**
     * Out-of-range input is clamped, not rejected: 1500 is stored as 1439, and -5 as 0.
     */
    override suspend fun invoke(preferences: MutablePreferences) {
        // Clamp to a minute within one day (00:00..23:59)
        preferences[UserPreferences.PreferencesKeys.WORK_SCHEDULE_END] =
            minutesFromMidnight.coerceIn(0, 1439)
    }
}
