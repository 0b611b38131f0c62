/*
 * Maps each DataStore Preferences snapshot to the investor cabinet enabled flag and forwards it
 * downstream, emitting true when the key is unset.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

internal class InvestorCabinetEnabledCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Boolean>,
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.PreferencesKeys.INVESTOR_CABINET_ENABLED] ?: true)
    }
}
