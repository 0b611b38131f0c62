/*
 * Routes WebSocket server events by name: three go with their payload to dedicated view-model
 * handlers, four just reload the dashboard, and the rest are ignored.
 */
package com.raldenor.feature.referral

import com.raldenor.shared.messaging.transport.WsServerEvent

/**
 * Écoute les events WebSocket referral.*
 * Met à jour l'état selon le type d'event.
 */
internal class WsEventCollector(
    private val viewModel: ReferralViewModel,
) : kotlinx.coroutines.flow.FlowCollector<WsServerEvent> {
    override suspend fun emit(value: WsServerEvent) {
        // Names must match exactly; any other value, including other referral.* names, falls to
        // else and leaves state untouched.
        when (value.event) {
            "referral.new" -> viewModel.handleReferralNew(value.payload)
            "referral.earning" -> viewModel.handleReferralEarning(value.payload)
            "referral.rank_up" -> viewModel.handleReferralRankUp(value.payload)
            "referral.challenge_complete" -> viewModel.loadDashboard()
            "referral.auctioned" -> viewModel.loadDashboard()
            "referral.auto_overbid_placed" -> viewModel.loadDashboard()
            "referral.withdrawal_done" -> viewModel.loadDashboard()
            else -> Unit
        }
    }
}
