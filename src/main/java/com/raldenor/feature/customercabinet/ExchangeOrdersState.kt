/*
 * Immutable UI state for the exchange order screen. It holds the market list and selection, the
 * account, the draft as raw text, the server preview, placement and cancel progress, and the open
 * and history order lists. The view model changes it only through copy.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeAccount
import com.raldenor.core.data.repository.ExchangeMarket
import com.raldenor.core.data.repository.ExchangeOrder
import com.raldenor.core.data.repository.ExchangeOrderPreview

data class ExchangeOrdersState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val markets: List<ExchangeMarket> = emptyList(),
    val selectedMarketId: String? = null,
    val account: ExchangeAccount? = null,
    val side: String = "buy",
    val timeInForce: String = "gtc",
    val priceText: String = "",
    val amountText: String = "",
    val isPreviewing: Boolean = false,
    val preview: ExchangeOrderPreview? = null,
    val previewError: String? = null,
    val isPlacing: Boolean = false,
    val placeError: String? = null,
    val pendingIntentId: String? = null,
    val openOrders: List<ExchangeOrder> = emptyList(),
    val historyOrders: List<ExchangeOrder> = emptyList(),
    val showHistory: Boolean = false,
    val cancellingOrderId: String? = null,
    val cancelError: String? = null,
    val message: String? = null,
) {
    val selectedMarket: ExchangeMarket?
        get() = markets.firstOrNull { it.marketId == selectedMarketId }

    /**
     * Placing is allowed only when all of these hold: the preview is accepted and executable and
     * carries both an id and a digest, no preview or placement is running, and no earlier
     * placement still awaits resolution.
     */
    val canPlace: Boolean
        get() = preview?.accepted == true &&
            preview.executionSupported &&
            preview.previewId.isNotBlank() &&
            preview.previewDigest.isNotBlank() &&
            !isPreviewing &&
            !isPlacing &&
            pendingIntentId == null
}
