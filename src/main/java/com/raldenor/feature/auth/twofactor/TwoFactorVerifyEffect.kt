/*
 * One-time outcomes of two-factor verification for the screen: success, going back, or a message
 * given as an Int or a String.
 */
package com.raldenor.feature.auth.twofactor

sealed class TwoFactorVerifyEffect {
    data object VerificationSuccess : TwoFactorVerifyEffect()
    data class ShowSnackbar(val messageRes: Int) : TwoFactorVerifyEffect()
    data object NavigateBack : TwoFactorVerifyEffect()
    data class ShowError(val message: String) : TwoFactorVerifyEffect()
}
