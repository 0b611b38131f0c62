package com.raldenor.feature.referral.viewmodel

import com.raldenor.feature.referral.AuctionWebSocketClient

import kotlinx.coroutines.flow.update

internal fun AuctionViewModel.applyConnectionState(state: AuctionWebSocketClient.ConnectionState) {
        // Any state other than Connected sets isConnected to false.
        _uiState.update {
            it.copy(
                isConnected = state is AuctionWebSocketClient.ConnectionState.Connected
            )
        }
    }
