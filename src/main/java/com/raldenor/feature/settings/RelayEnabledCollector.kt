package com.raldenor.feature.settings

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Writes the relay-enabled preference into the settings state. */
internal class RelayEnabledCollector(private val viewModel: SettingsViewModel) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // update retries on concurrent writes, so other state fields are kept.
        viewModel._state.update { it.copy(relayEnabled = value) }
    }
}
