/*
 * Reads WORK_SCHEDULE_ENABLED from each Preferences snapshot and forwards it downstream, sending
 * false when the key has never been stored.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesWorkScheduleEnabledCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.PreferencesKeys.WORK_SCHEDULE_ENABLED] ?: false)
    }
}
