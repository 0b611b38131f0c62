/*
 * One-time results for the two-factor screen: an error as plain text or as a string resource, or
 * 2FA turned on or off.
 */
package com.raldenor.feature.settings.twofactor

import androidx.annotation.StringRes

sealed class TwoFactorEffect {
    data class ShowError(val message: String) : TwoFactorEffect()
    data class ShowErrorRes(@StringRes val messageRes: Int) : TwoFactorEffect()
    data object Enabled2FA : TwoFactorEffect()
    data object Disabled2FA : TwoFactorEffect()
}
