/*
 * Adapts a Boolean collector so that each preferences snapshot is forwarded as its relay enabled
 * flag.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class RelayEnabledCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    /**
     * An unset key emits false.
     */
    override suspend fun emit(value: Preferences) =
        collector.emit(value[UserPreferences.PreferencesKeys.RELAY_ENABLED] ?: false)
}
