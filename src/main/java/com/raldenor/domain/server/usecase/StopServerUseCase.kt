/*
 * Stops the server by delegating straight to ServerRepository.stopServer, with no extra handling
 * of its result or errors.
 */
package com.raldenor.domain.server.usecase

import com.raldenor.domain.server.repository.ServerRepository
import javax.inject.Inject

class StopServerUseCase
    @Inject
    constructor(
        private val serverRepository: ServerRepository,
    ) {
        suspend operator fun invoke() = serverRepository.stopServer()
    }
