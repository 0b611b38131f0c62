/*
 * Emits the stored role-selected flag for each Preferences snapshot.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class RoleSelectedFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // An absent key reads as false, so an empty store emits false.
        collector.emit((value as Preferences).get(UserPreferences.PreferencesKeys.ROLE_SELECTED) ?: false)
    }
}
