/*
 * Maps each upstream Preferences snapshot to the general notifications flag, treating an absent
 * key as true.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotificationsEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Nothing deduplicates here, so a snapshot that changes only other keys still emits the
        // same flag.
        upstream.collect { preferences ->
            collector.emit(preferences[PreferencesKeys.NOTIFICATIONS_ENABLED] ?: true)
        }
    }
}
