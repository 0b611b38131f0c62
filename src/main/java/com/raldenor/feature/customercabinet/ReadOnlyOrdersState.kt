/*
 * Holds the immutable state of the read-only orders screen and derives from it the selected
 * market, a displayable price and which simple-mode view to show. New states come from data-class
 * copies, and the getters recompute on every read, so they always match the current fields.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeMarket
import com.raldenor.core.network.api.ReadOnlyExchangeMarket
import com.raldenor.core.network.api.ReadOnlyPoolPrice

data class ReadOnlyOrdersState(
    val actorId: String? = null,
    val markets: List<ReadOnlyExchangeMarket> = emptyList(),
    val selectedMarketId: String? = null,
    val draft: ReadOnlyOrderDraft = ReadOnlyOrderDraft(),
    val price: ReadOnlyPoolPrice? = null,
    val loadingCatalog: Boolean = true,
    val loadingPrice: Boolean = false,
    val catalogError: Boolean = false,
    val priceError: Boolean = false,
    val closedAttempted: Boolean = false,
    val uiMode: OrdersUiMode = OrdersUiMode.SIMPLE,
    val practiceStage: PracticeInputStage = PracticeInputStage.CHOOSE,
    val practiceActions: Int = 0,
    val practiceError: Boolean = false,
    val practiceTriggerError: Boolean = false,
    val practiceResult: ReadOnlyPracticeResult? = null,
    val live: SimpleLiveState? = null
) {
    val market: ReadOnlyExchangeMarket? get() = markets.firstOrNull { it.id == selectedMarketId }
    val displayPrice: String?
        get() {
            // A quote for a previously selected market is ignored, so after a switch no price
            // shows until a matching quote arrives.
            val quote = price?.takeIf { it.marketId == selectedMarketId } ?: return null
            return readOnlyPriceForDisplay(quote.price, market)
        }
    /**
     * Submission is disabled in this state whatever the draft holds.
     */
    val canSubmit: Boolean get() = false

    val simpleView: SimpleView
        get() {
            // Without live state the screen stays in practice mode.
            val simple = live ?: return SimpleView.PRACTICE
            // An attempt listed in simpleLiveBlocking pins the live view before any catalog checks
            // run.
            if (simple.attempt in simpleLiveBlocking) return SimpleView.LIVE
            // The live state's own market decides the view, not the read-only catalog selection.
            val market: ExchangeMarket? = simple.market
            // Order matters here: catalog loading, error and emptiness are checked before the
            // market, so a loaded, non-empty catalog with no market gives CATALOG_ERROR.
            return when {
                simple.catalog == SimpleLiveCatalog.LOADING -> SimpleView.BOOTSTRAP
                simple.catalog == SimpleLiveCatalog.ERROR -> SimpleView.CATALOG_ERROR
                simple.catalogEmpty -> SimpleView.NO_MARKETS
                market == null -> SimpleView.CATALOG_ERROR
                market.placementOpen -> SimpleView.LIVE
                // With admission closed, schema_only falls back to practice and open_gated reports
                // the market unavailable; any other combination counts as a catalog error.
                !market.admissionEnabled && market.availability == "schema_only" -> SimpleView.PRACTICE
                !market.admissionEnabled && market.availability == "open_gated" -> SimpleView.MARKET_UNAVAILABLE
                else -> SimpleView.CATALOG_ERROR
            }
        }

    /**
     * Practice can be confirmed only at the CONFIRM stage.
     */
    val canConfirmPractice: Boolean get() = practiceStage == PracticeInputStage.CONFIRM
}
