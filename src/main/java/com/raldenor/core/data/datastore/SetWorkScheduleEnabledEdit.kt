/*
 * Suspend block shaped like a DataStore edit transform, where each call overwrites the
 * work-schedule-enabled key with the captured flag.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal class SetWorkScheduleEnabledEdit(private val enabled: Boolean) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.PreferencesKeys.WORK_SCHEDULE_ENABLED] = enabled
    }
}
