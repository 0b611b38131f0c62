package com.raldenor.feature.settings

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Writes the relay limit preference into the settings state. */
internal class RelayLimitCollector(private val viewModel: SettingsViewModel) :
    FlowCollector<Int> {
    /**
     * The limit is stored as received, with no range check.
     */
    override suspend fun emit(value: Int) {
        viewModel._state.update { it.copy(relayBandwidthLimitMb = value) }
    }
}
