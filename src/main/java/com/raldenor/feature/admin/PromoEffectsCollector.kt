/*
 * Forwards every collected AdminEffect as-is to the view model's _effect by calling send.
 */
package com.raldenor.feature.admin

import kotlinx.coroutines.flow.FlowCollector

internal class PromoEffectsCollector(private val viewModel: AdminViewModel) : FlowCollector<AdminEffect> {
    override suspend fun emit(value: AdminEffect) {
        viewModel._effect.send(value)
    }
}
