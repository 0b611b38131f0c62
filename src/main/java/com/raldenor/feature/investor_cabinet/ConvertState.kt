/*
 * Holds the whole screen state for converting one balance currency into another: typed amount,
 * balances, a fetched quote with its fee, rate and route details, conversion history and the
 * loading, success and error flags. The preview fields record which amount and currency pair the
 * quote was fetched for, and hasCurrentPreview compares them with the current input.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.ConversionHistoryDto
import com.raldenor.core.network.model.response.investor.InvestorBalanceDto

/**
 * A fresh state starts with isLoading true, empty balances, no amount and canConvert false.
 */
data class ConvertState(
    val fromCurrency: String = "USDT-BSC",
    val toCurrency: String = "PNODE-BSC",
    val amountText: String = "",
    val estimatedReceive: Double = 0.0,
    val estimatedReceiveText: String = "0",
    val balances: List<InvestorBalanceDto> = emptyList(),
    val fromBalance: Double = 0.0,
    val canConvert: Boolean = false,
    val isConverting: Boolean = false,
    val isPreviewLoading: Boolean = false,
    val isLoading: Boolean = true,
    val success: Boolean = false,
    val error: String? = null,
    val spreadPct: Double = 0.0,
    val feeAmount: Double = 0.0,
    val feeAsset: String = "",
    val rate: Double = 0.0,
    val rateText: String = "",
    val route: String = "",
    val source: String = "",
    val priceImpactBps: String = "",
    val slippageBps: String = "",
    val pnodeGasEnabled: Boolean = false,
    val pnodeGasAmount: String = "",
    val pnodeGasAsset: String = "",
    val previewAmount: Double = 0.0,
    val previewFromCurrency: String = "",
    val previewToCurrency: String = "",
    val history: List<ConversionHistoryDto> = emptyList(),
    val isHistoryLoading: Boolean = false,
    val rateLoadedAtMs: Long = 0,
    val isRateStale: Boolean = false
) {
    /** True when the loaded preview matches the entered amount and currency pair and the rate is not stale. */
    val hasCurrentPreview: Boolean
        get() {
            // Empty or non-numeric amount text gives false before any comparison.
            val amount = amountText.toDoubleOrNull() ?: return false
            // Doubles are compared within 0.00000001, so typed "10" matches previewAmount 10.0 but
            // "10.5" does not. Swapping either currency also makes the preview not current.
            return amount > 0.0 &&
                    kotlin.math.abs(previewAmount - amount) < 0.00000001 &&
                    previewFromCurrency == fromCurrency &&
                    previewToCurrency == toCurrency &&
                    !isRateStale
        }
}
