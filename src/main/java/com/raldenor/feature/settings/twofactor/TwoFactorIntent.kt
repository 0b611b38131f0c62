/*
 * Actions the two-factor screen can send: load the status, start setup, edit or check a code, or
 * turn 2FA off with a password and a code.
 */
package com.raldenor.feature.settings.twofactor

sealed class TwoFactorIntent {
    data object LoadStatus : TwoFactorIntent()
    data object StartEnable : TwoFactorIntent()
    data class UpdateCode(val code: String) : TwoFactorIntent()
    data class VerifyCode(val code: String) : TwoFactorIntent()
    data class Disable(val password: String, val code: String) : TwoFactorIntent()
}
