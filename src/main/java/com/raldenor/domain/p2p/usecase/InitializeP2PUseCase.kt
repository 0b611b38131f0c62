/*
 * Hands the repository's connection status flow straight to callers, with no other work or state
 * of its own.
 */
package com.raldenor.domain.p2p.usecase

import com.raldenor.domain.p2p.model.P2PStatus
import com.raldenor.domain.p2p.repository.P2PRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class InitializeP2PUseCase @Inject constructor(
    private val p2pRepository: P2PRepository
) {
    fun observeStatus(): Flow<P2PStatus> = p2pRepository.observeStatus()
}
