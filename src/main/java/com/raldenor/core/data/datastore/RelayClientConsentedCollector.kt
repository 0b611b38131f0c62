/*
 * Adapts a Boolean collector so that each preferences snapshot is forwarded as its relay client
 * consent flag.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class RelayClientConsentedCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    /**
     * An unset key emits false.
     */
    override suspend fun emit(value: Preferences) =
        collector.emit(value[UserPreferences.PreferencesKeys.RELAY_CLIENT_CONSENTED] ?: false)
}
