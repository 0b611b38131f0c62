/*
 * Hands a plan id and billing type unchanged to the repository to create an Order.
 */
package com.raldenor.domain.marketplace.usecase

import com.raldenor.domain.marketplace.model.BillingType
import com.raldenor.domain.marketplace.model.Order
import com.raldenor.domain.marketplace.repository.MarketplaceRepository

import javax.inject.Inject

/** Creates a purchase order for the selected plan. */
class CreateOrderUseCase @Inject constructor(
    private val repository: MarketplaceRepository
) {
    /**
     * As an operator invoke, the use case is called like a function, for example
     * createOrderUseCase(planId, billingType).
     */
    suspend operator fun invoke(planId: String, billingType: BillingType): Result<Order> =
        repository.createOrder(planId, billingType)
}
