/*
 * Sealed set of TopUp effects: a snackbar message, an external URL, or a navigation target.
 */
package com.raldenor.feature.topup

sealed class TopupEffect {
    data class ShowSnackbar(val message: String) : TopupEffect()
    data class OpenExternalUrl(val url: String) : TopupEffect()
    data object NavigateToWalletBinding : TopupEffect()
    data object NavigateBack : TopupEffect()
}
