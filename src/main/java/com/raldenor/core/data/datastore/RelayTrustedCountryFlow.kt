package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the stored preferences to the trusted relay country.
 */
internal class RelayTrustedCountryFlow(
    private val flow: Flow<Preferences>,
) : Flow<String?> {
    /**
     * Each preferences snapshot is passed through RelayTrustedCountryCollector before reaching the
     * given collector.
     */
    override suspend fun collect(collector: FlowCollector<String?>) =
        flow.collect(RelayTrustedCountryCollector(collector))
}
