package com.raldenor.feature.referral.viewmodel

import com.raldenor.feature.referral.AuctionWebSocketClient

import kotlinx.coroutines.flow.update

internal fun AuctionViewModel.applyConnectionState(state: AuctionWebSocketClient.ConnectionState) {
        // Any state other than Connected sets wsConnected to false.
        _uiState.update {
            it.copy(
                wsConnected = state is AuctionWebSocketClient.ConnectionState.Connected
            )
        }
    }
