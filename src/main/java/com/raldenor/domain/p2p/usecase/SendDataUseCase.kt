/*
 * Invoking the use case forwards a byte array to the repository's suspend send call.
 */
package com.raldenor.domain.p2p.usecase

import com.raldenor.domain.p2p.repository.P2PRepository
import javax.inject.Inject

class SendDataUseCase @Inject constructor(
    private val p2pRepository: P2PRepository
) {
    suspend operator fun invoke(data: ByteArray) = p2pRepository.sendData(data)
}
