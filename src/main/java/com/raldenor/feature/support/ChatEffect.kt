/*
 * Sealed set of one-off chat effects: scroll to bottom, go back, show an error or snackbar, or
 * report a sent message.
 */
package com.raldenor.feature.support

sealed class ChatEffect {
    data object ScrollToBottom : ChatEffect()
    data object NavigateBack : ChatEffect()
    data class ShowError(val message: String) : ChatEffect()
    data class ShowSnackbar(val messageRes: Int) : ChatEffect()
    data object MessageSent : ChatEffect()
}
