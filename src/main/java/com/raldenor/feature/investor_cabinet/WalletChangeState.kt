/*
 * Immutable screen state for changing the wallet address, covering any pending change with its
 * freeze countdown, the typed address and its validity, and submit, cancel, success and error
 * status.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.WalletChangeDto

/**
 * Only isLoading defaults to true, so a fresh state reads as loading, not as having no pending
 * change.
 */
data class WalletChangeState(
    val isLoading: Boolean = true,
    val pendingChange: WalletChangeDto? = null,
    val hasPendingChange: Boolean = false,
    val freezeRemainingText: String? = null,
    val freezeExpired: Boolean = false,
    val newAddressInput: String = "",
    val isAddressValid: Boolean = false,
    val isSubmitting: Boolean = false,
    val isCancelling: Boolean = false,
    val success: Boolean = false,
    val error: String? = null
)
