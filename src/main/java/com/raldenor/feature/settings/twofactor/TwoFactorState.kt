package com.raldenor.feature.settings.twofactor

/**
 * State for the Two-Factor Authentication screen.
 */
data class TwoFactorState(
    val isEnabled: Boolean = false,
    val isLoading: Boolean = false,
    val pendingSecret: String? = null,
    val qrCodeUrl: String? = null,
    val verificationCode: String = "",
    val backupCodes: List<String>? = null,
    val error: String? = null,
)
