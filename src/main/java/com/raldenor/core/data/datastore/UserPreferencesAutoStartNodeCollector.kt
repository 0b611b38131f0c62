/*
 * Reads AUTO_START_NODE from each Preferences snapshot and forwards it downstream, sending false
 * when the key has never been stored.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesAutoStartNodeCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.PreferencesKeys.AUTO_START_NODE] ?: false)
    }
}
