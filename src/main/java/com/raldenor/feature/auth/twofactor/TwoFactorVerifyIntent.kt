/*
 * User actions on the two-factor screen: editing the verification or backup code, submitting
 * either one, and showing or hiding the backup-code input.
 */
package com.raldenor.feature.auth.twofactor

sealed class TwoFactorVerifyIntent {
    data class VerificationCodeChanged(val code: String) : TwoFactorVerifyIntent()
    data object VerifyCode : TwoFactorVerifyIntent()
    data object ShowBackupCodeInput : TwoFactorVerifyIntent()
    data object HideBackupCodeInput : TwoFactorVerifyIntent()
    data class BackupCodeChanged(val code: String) : TwoFactorVerifyIntent()
    data object VerifyBackupCode : TwoFactorVerifyIntent()
}
