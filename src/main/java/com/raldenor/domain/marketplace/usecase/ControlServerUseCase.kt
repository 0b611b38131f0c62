/*
 * Passes start, stop and restart requests for a server id straight to the injected
 * MarketplaceRepository, without any checks of its own.
 */
package com.raldenor.domain.marketplace.usecase

import com.raldenor.domain.marketplace.model.ServerInstance
import com.raldenor.domain.marketplace.repository.MarketplaceRepository

import javax.inject.Inject

/** Controls server lifecycle actions. */
class ControlServerUseCase @Inject constructor(
    private val repository: MarketplaceRepository
) {
    /**
     * Returns the repository's Result unchanged, holding the resulting ServerInstance or the
     * failure.
     */
    suspend fun start(serverId: String): Result<ServerInstance> = repository.startServer(serverId)
    suspend fun stop(serverId: String): Result<ServerInstance> = repository.stopServer(serverId)
    suspend fun restart(serverId: String): Result<ServerInstance> = repository.restartServer(serverId)
}
