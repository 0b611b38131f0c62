package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class RelayTrustedCountryCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    /**
     * Emits null while no trusted country is stored.
     */
    override suspend fun emit(value: Preferences) = collector.emit(value.relayTrustedCountry())
}
