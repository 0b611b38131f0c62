package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the stored preferences to the relay flag, read from
 * [UserPreferences.PreferencesKeys.RELAY_ENABLED]; false when unset.
 */
internal class RelayEnabledFlow(
    private val flow: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * Each collect starts its own upstream collection, and nothing is cached between collectors.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        flow.collect(RelayEnabledCollector(collector))
}
