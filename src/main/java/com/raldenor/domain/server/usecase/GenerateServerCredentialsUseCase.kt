/*
 * Generates and stores a new node identity: an id of "pn-" plus a random UUID, and a random API
 * key, written through the node config and security repositories while keeping any saved port.
 * hasCredentials reports whether both the id and the key are already stored.
 */
package com.raldenor.domain.server.usecase

import com.raldenor.domain.server.model.ServerConfig
import com.raldenor.domain.server.repository.NodeConfigRepository
import com.raldenor.domain.server.repository.SecurityRepository
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.inject.Inject

class GenerateServerCredentialsUseCase
    @Inject
    constructor(
        private val securityRepository: SecurityRepository,
        private val nodeConfigRepository: NodeConfigRepository,
    ) {
        suspend operator fun invoke(): Result<GeneratedServerCredentials> =
            runCatching {
                val nodeId = "pn-${UUID.randomUUID()}"
                val apiKey = generateApiKey()
                val existingConfig = nodeConfigRepository.getConfig()
                // An already stored port is kept; the ServerConfig default applies only when no
                // config exists yet.
                val serverPort = existingConfig?.serverPort ?: ServerConfig().port

                // Any exception from these writes is caught by runCatching and returned as a
                // failed Result, and earlier writes stay in place.
                nodeConfigRepository.saveNodeId(nodeId)
                nodeConfigRepository.saveServerPort(serverPort)
                securityRepository.saveNodeApiKey(apiKey)

                GeneratedServerCredentials(
                    nodeId = nodeId,
                    apiKey = apiKey,
                )
            }

        suspend fun hasCredentials(): Boolean {
            val nodeId = nodeConfigRepository.getConfig()?.nodeId
            return !nodeId.isNullOrBlank() && securityRepository.hasNodeApiKey()
        }

        private fun generateApiKey(): String {
            val bytes = ByteArray(API_KEY_BYTES)
            secureRandom.nextBytes(bytes)
            // 32 random bytes encode to 43 URL-safe characters because padding is dropped.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        }

        private companion object {
            const val API_KEY_BYTES = 32
            val secureRandom = SecureRandom()
        }
    }
