/*
 * Starts the server through ServerRepository and returns the resulting status, using a default
 * ServerConfig when the caller passes none.
 */
package com.raldenor.domain.server.usecase

import com.raldenor.domain.server.model.ServerConfig
import com.raldenor.domain.server.model.ServerStatus
import com.raldenor.domain.server.repository.ServerRepository
import javax.inject.Inject

class StartServerUseCase
    @Inject
    constructor(
        private val serverRepository: ServerRepository,
    ) {
        suspend operator fun invoke(config: ServerConfig = ServerConfig()): ServerStatus =
            serverRepository.startServer(config)
    }
