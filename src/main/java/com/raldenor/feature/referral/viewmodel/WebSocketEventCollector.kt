package com.raldenor.feature.referral.viewmodel

import com.raldenor.feature.referral.AuctionWebSocketClient

import kotlinx.coroutines.flow.FlowCollector

/**
     * A [FlowCollector] that feeds each WebSocket event back into the ViewModel.
     */
    internal class WebSocketEventCollector(
        private val viewModel: AuctionViewModel
    ) : FlowCollector<AuctionWebSocketClient.AuctionEvent> {
        /**
         * Events are handled one at a time, in arrival order. The next waits until handleWsEvent
         * returns.
         */
        override suspend fun emit(value: AuctionWebSocketClient.AuctionEvent) {
            viewModel.handleWsEvent(value)
        }
    }
