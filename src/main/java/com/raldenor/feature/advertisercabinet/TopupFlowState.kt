/*
 * Immutable state of the top-up flow. Every field has a default, so a fresh instance is closed, at
 * the method step, idle, with no error, empty strings and the METAMASK wallet type.
 */
package com.raldenor.feature.advertisercabinet

data class TopupFlowState(
    val isOpen: Boolean = false,
    val step: TopupStep = TopupStep.METHOD,
    val method: TopupMethod? = null,
    val amountUsdInput: String = "",
    val walletConnected: Boolean = false,
    val walletAddressInput: String = "",
    val walletAddress: String = "",
    val intentId: String = "",
    val txStatus: TopupStatus = TopupStatus.IDLE,
    val txHash: String = "",
    val txExplorerUrl: String = "",
    val statusMessage: String = "",
    val errorMessage: String? = null,
    val walletType: WalletType = WalletType.METAMASK,
)
