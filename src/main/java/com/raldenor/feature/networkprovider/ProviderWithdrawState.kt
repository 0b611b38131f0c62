/*
 * Screen state for a withdrawal form holding balance figures, raw text inputs, a fee quote and
 * history, with validation recomputed from them on every read. A quote counts only while it
 * matches the typed amount and has settled, so fee, net and submit eligibility lapse as soon as
 * the input changes.
 */
package com.raldenor.feature.networkprovider

data class ProviderWithdrawState(
    val totalEarned: Double = 0.0,
    val withdrawn: Double = 0.0,
    val available: Double = 0.0,
    val minWithdrawal: Double = 1.0,
    val isBalanceLoading: Boolean = true,
    val balanceError: String? = null,
    val amountInput: String = "",
    val addressInput: String = "",
    val isSubmitting: Boolean = false,
    val actionSuccess: String? = null,
    val actionError: String? = null,
    val outcomeUnknown: Boolean = false,
    val previewAmount: Double? = null,
    val previewFeeAmount: Double? = null,
    val previewNetAmount: Double? = null,
    val previewCurrency: String = "PNODE",
    val previewFeePercent: Double? = null,
    val isPreviewLoading: Boolean = false,
    val previewError: String? = null,
    val history: List<ProviderWithdrawalItem> = emptyList(),
    val isHistoryLoading: Boolean = false,
    val historyError: String? = null,
) {
    /**
     * The quoted amount must equal the parsed input within 1e-8, so typing 2.5 after a quote for
     * 2.0 makes this false.
     */
    val hasCurrentPreview: Boolean
        get() {
            val inputAmount = amountInput.toDoubleOrNull() ?: return false
            val quotedAmount = previewAmount ?: return false
            return kotlin.math.abs(quotedAmount - inputAmount) < 0.00000001 &&
                previewFeeAmount != null &&
                previewNetAmount != null &&
                previewError == null &&
                !isPreviewLoading
        }

    /**
     * Both fall back to 0.0 without a current quote, so an outdated fee is never shown.
     */
    val feeAmount: Double get() = if (hasCurrentPreview) previewFeeAmount ?: 0.0 else 0.0
    val netAmount: Double get() = if (hasCurrentPreview) previewNetAmount ?: 0.0 else 0.0
    val isAmountValid: Boolean get() = amountError == null && amountInput.isNotEmpty()

    /**
     * Why the typed amount is rejected, or null when it is acceptable or still empty.
     */
    val amountError: AmountError?
        get() {
            // Empty input yields null here, but isAmountValid still rejects it through its own
            // isNotEmpty check.
            if (amountInput.isEmpty()) return null
            val amount = amountInput.toDoubleOrNull() ?: return AmountError.Invalid
            return when {
                // The minimum is checked first, so 0.5 with a minimum of 1.0 and 0.2 available
                // reports BelowMinimum.
                amount < minWithdrawal -> AmountError.BelowMinimum(minWithdrawal)
                amount > available -> AmountError.ExceedsAvailable
                else -> null
            }
        }
    /**
     * Accepts 0x followed by exactly 40 hex digits in either case, and the regex is rebuilt on
     * each read.
     */
    val isAddressValid: Boolean get() = addressInput.matches(Regex("^0x[0-9a-fA-F]{40}$"))
    val canSubmit: Boolean
        get() = isAmountValid && isAddressValid && hasCurrentPreview && !isSubmitting
}

/** Reasons an entered withdrawal amount is rejected. */
sealed class AmountError {
    data class BelowMinimum(val min: Double) : AmountError()
    data object ExceedsAvailable : AmountError()
    data object Invalid : AmountError()
}

/** Amount with two decimals and a dot separator, e.g. 1.5 becomes "1.50". */
internal fun formatUsdc(value: Double): String = String.format(java.util.Locale.US, "%.2f", value)
