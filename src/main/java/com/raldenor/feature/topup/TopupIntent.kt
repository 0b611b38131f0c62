/*
 * Sealed set of top-up actions: data classes carry a payload (a chosen method or a String field
 * value), and data objects stand for actions with no payload, so a `when` over it can be
 * exhaustive.
 */
package com.raldenor.feature.topup

sealed class TopupIntent {
    data class SelectMethod(val method: TopupMethod) : TopupIntent()
    data object ConnectWallet : TopupIntent()
    data object OpenInWallet : TopupIntent()
    data object OpenWalletBinding : TopupIntent()
    data class UpdateWalletAddress(val value: String) : TopupIntent()
    data class UpdateAmount(val amount: String) : TopupIntent()
    data class UpdateTxHash(val value: String) : TopupIntent()
    data object SubmitTopup : TopupIntent()
    data object SubmitTxHash : TopupIntent()
    data object Retry : TopupIntent()
    data object Next : TopupIntent()
    data object Prev : TopupIntent()
    data object Dismiss : TopupIntent()
}
