/*
 * Marketplace events: a created order's id, an error message to show, or navigation to top-up.
 */
package com.raldenor.feature.marketplace

sealed interface MarketplaceEffect {
    data class OrderCreated(val orderId: String) : MarketplaceEffect
    data class ShowError(val message: String) : MarketplaceEffect
    data object NavigateToTopUp : MarketplaceEffect
}
