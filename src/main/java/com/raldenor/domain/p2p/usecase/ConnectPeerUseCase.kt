/*
 * Lets callers connect by invoking the use case like a function with a session id, delegating to
 * the repository.
 */
package com.raldenor.domain.p2p.usecase

import com.raldenor.domain.p2p.model.PeerConnection
import com.raldenor.domain.p2p.repository.P2PRepository
import javax.inject.Inject

class ConnectPeerUseCase @Inject constructor(
    private val p2pRepository: P2PRepository
) {
    suspend operator fun invoke(sessionId: String): PeerConnection =
        p2pRepository.connect(sessionId)
}
