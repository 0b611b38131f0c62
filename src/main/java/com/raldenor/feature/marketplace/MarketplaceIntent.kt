/*
 * User actions the marketplace screen can send: loading plans, choosing a plan and billing type,
 * opening or closing the order dialog, confirming an order, and clearing an error.
 */
package com.raldenor.feature.marketplace

import com.raldenor.domain.marketplace.model.BillingType
import com.raldenor.domain.marketplace.model.Plan

sealed interface MarketplaceIntent {
    data object LoadPlans : MarketplaceIntent
    data class SelectPlan(val plan: Plan) : MarketplaceIntent
    data class SelectBillingType(val billingType: BillingType) : MarketplaceIntent
    data object ShowOrderDialog : MarketplaceIntent
    data object DismissOrderDialog : MarketplaceIntent
    data object ConfirmOrder : MarketplaceIntent
    data object DismissError : MarketplaceIntent
}
