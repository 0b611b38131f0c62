/*
 * Lists the available marketplace plans by delegating to the repository's getPlans.
 */
package com.raldenor.domain.marketplace.usecase

import com.raldenor.domain.marketplace.model.Plan
import com.raldenor.domain.marketplace.repository.MarketplaceRepository

import javax.inject.Inject

/** Fetches available plans from the marketplace. */
class GetPlansUseCase @Inject constructor(
    private val repository: MarketplaceRepository
) {
    /**
     * Each call asks the repository again and returns its Result unchanged, since nothing is
     * cached here.
     */
    suspend operator fun invoke(): Result<List<Plan>> = repository.getPlans()
}
