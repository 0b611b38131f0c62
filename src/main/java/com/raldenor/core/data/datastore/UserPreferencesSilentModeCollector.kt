/*
 * Reads SILENT_MODE from each Preferences snapshot and forwards it downstream, sending false when
 * the key has never been stored.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesSilentModeCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.PreferencesKeys.SILENT_MODE] ?: false)
    }
}
