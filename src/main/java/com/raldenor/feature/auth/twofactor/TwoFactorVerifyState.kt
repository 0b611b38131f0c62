/*
 * Immutable two-factor screen state; the defaults mean empty codes, no errors, not verifying, and
 * the backup-code input hidden.
 */
package com.raldenor.feature.auth.twofactor

data class TwoFactorVerifyState(
    val verificationCode: String = "",
    val verificationError: Int? = null,
    val isVerifying: Boolean = false,
    val showBackupCodeInput: Boolean = false,
    val backupCode: String = "",
    val backupCodeError: Int? = null
)
