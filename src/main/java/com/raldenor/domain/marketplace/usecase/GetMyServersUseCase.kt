/*
 * Loads the user's deployed server instances by delegating once to the repository.
 */
package com.raldenor.domain.marketplace.usecase

import com.raldenor.domain.marketplace.model.ServerInstance
import com.raldenor.domain.marketplace.repository.MarketplaceRepository

import javax.inject.Inject

/** Fetches user's deployed server instances. */
class GetMyServersUseCase @Inject constructor(
    private val repository: MarketplaceRepository
) {
    /**
     * Returns the repository's Result unchanged, so the list is neither filtered nor sorted here.
     */
    suspend operator fun invoke(): Result<List<ServerInstance>> = repository.getMyServers()
}
