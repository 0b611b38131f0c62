/*
 * Reads HAPTIC_ENABLED from each Preferences snapshot and defaults to true when absent, unlike the
 * other Boolean flags here, which default to false.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesHapticEnabledCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.PreferencesKeys.HAPTIC_ENABLED] ?: true)
    }
}
