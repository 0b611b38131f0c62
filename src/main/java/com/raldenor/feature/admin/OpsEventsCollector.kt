package com.raldenor.feature.admin

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Turns ops events into coordinator state changes. DeviceTrustRequired only sets the panel flag to
 * true; nothing here resets it.
 */
internal class OpsEventsCollector(
    private val viewModel: AdminViewModel,
) : FlowCollector<AdminOpsDelegate.OpsEvent> {
    override suspend fun emit(value: AdminOpsDelegate.OpsEvent) {
        when (value) {
            is AdminOpsDelegate.OpsEvent.DeviceTrustRequired -> {
                // Only the device-trust panel flag changes; the rest of the state is kept
                viewModel._coordState.update {
                    it.copy(
                        showDeviceTrust = true
                    )
                }
            }
        }
    }
}
