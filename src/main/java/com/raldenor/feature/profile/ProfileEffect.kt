/*
 * Defines the closed set of one-off effects the profile feature can emit; most are payload-free
 * objects, while two carry data: a message or a callback.
 */
package com.raldenor.feature.profile

sealed interface ProfileEffect {
    data class ShowToast(val message: String) : ProfileEffect
    data object OpenImagePicker : ProfileEffect
    data object AvatarUploaded : ProfileEffect
    data object ProfileUpdated : ProfileEffect
    data object PasswordChanged : ProfileEffect
    data object WalletAddressSaved : ProfileEffect
    data object WalletDisconnected : ProfileEffect
    data object PasswordSet : ProfileEffect
    data object DailyRewardClaimed : ProfileEffect
    data object NavigateToWalletDetails : ProfileEffect
    data object SessionRevoked : ProfileEffect
    data object EmailVerified : ProfileEffect
    data object PhoneVerified : ProfileEffect
    /**
     * Data class equality compares the lambda by reference, so two instances built with separately
     * created callbacks do not compare equal.
     */
    data class RequestClipboardPaste(val onPaste: (String) -> Unit) : ProfileEffect
}
