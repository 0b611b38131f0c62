/*
 * Immutable marketplace screen snapshot holding plans, per-plan availability, balance, selection
 * and dialog flags. Derived getters compute the selected plan's stock, its price for the chosen
 * billing type, and any balance shortfall.
 */
package com.raldenor.feature.marketplace

import com.raldenor.domain.marketplace.model.BillingType
import com.raldenor.domain.marketplace.model.Plan
import com.raldenor.domain.marketplace.repository.MarketplaceAvailability
import java.math.BigDecimal

data class MarketplaceState(
    val isLoading: Boolean = true,
    val plans: List<Plan> = emptyList(),
    val availability: List<MarketplaceAvailability> = emptyList(),
    val selectedPlan: Plan? = null,
    val selectedBillingType: BillingType = BillingType.SUBSCRIPTION_WEEK,
    val balance: BigDecimal = BigDecimal.ZERO,
    val error: String? = null,
    val showOrderDialog: Boolean = false,
    val orderInProgress: Boolean = false,
) {
    val selectedPlanAvailability: Int
        get() {
            val plan = selectedPlan ?: return 0
            // Zero when nothing is selected or no entry matches the plan id; the first match wins.
            return availability.find { it.planId == plan.id }?.availableCount ?: 0
        }

    val totalPrice: BigDecimal
        get() {
            val plan = selectedPlan ?: return BigDecimal.ZERO
            // A null plan price falls back to zero through the trailing elvis.
            return when (selectedBillingType) {
                BillingType.SUBSCRIPTION_WEEK -> plan.priceWeek
                BillingType.SUBSCRIPTION_MONTH -> plan.priceMonth
                BillingType.PAY_AS_YOU_GO -> BigDecimal.ZERO
            } ?: BigDecimal.ZERO
        }

    val hasInsufficientBalance: Boolean
        get() = balance < totalPrice && selectedBillingType != BillingType.PAY_AS_YOU_GO
}
