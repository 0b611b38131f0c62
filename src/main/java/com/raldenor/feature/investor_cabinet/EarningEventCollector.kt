package com.raldenor.feature.investor_cabinet

import com.raldenor.shared.messaging.transport.WsServerEvent
import kotlinx.coroutines.flow.FlowCollector

private class EarningEventCollector(
    private val viewModel: InvestorCabinetViewModel,
) : FlowCollector<WsServerEvent> {
    override suspend fun emit(event: WsServerEvent) {
        // Every other event type is ignored, so it neither sets the notification nor triggers a
        // refresh.
        if (event.event != "investor.earning") return
        // Notification text with the credited amount, if the payload carries one
        val amount = event.payload["amount_usd"]?.toString()
        viewModel._earningNotification.value =
            if (amount != null) "+\$${amount} earned"
            else "New earnings credited"
        // Refresh data after an earning event
        viewModel.refreshNow()
    }
}
