/*
 * Reads the user's billing information by delegating to the repository's getBalance.
 */
package com.raldenor.domain.marketplace.usecase

import com.raldenor.domain.marketplace.model.BillingInfo
import com.raldenor.domain.marketplace.repository.MarketplaceRepository

import javax.inject.Inject

/** Fetches user balance. */
class GetBillingInfoUseCase @Inject constructor(
    private val repository: MarketplaceRepository
) {
    /**
     * The Result from getBalance is returned as it is, and nothing is cached here.
     */
    suspend operator fun invoke(): Result<BillingInfo> = repository.getBalance()
}
