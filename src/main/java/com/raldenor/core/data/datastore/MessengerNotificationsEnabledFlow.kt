/*
 * Maps each upstream Preferences snapshot to the messenger-notifications flag, reading an absent
 * key as true.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MessengerNotificationsEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collection of this flow collects the upstream anew, and every snapshot yields
        // exactly one emission, repeats included.
        upstream.collect { preferences ->
            collector.emit(
                preferences[PreferencesKeys.MESSENGER_NOTIFICATIONS_ENABLED] ?: true,
            )
        }
    }
}
