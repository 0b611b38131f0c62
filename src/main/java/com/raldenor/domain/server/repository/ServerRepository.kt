package com.raldenor.domain.server.repository

import com.raldenor.domain.server.model.ServerConfig
import com.raldenor.domain.server.model.ServerStatus
import kotlinx.coroutines.flow.Flow

/**
 * Repository contract for the server domain.
 * Domain defines the contract; data layer implements it.
 * No Android dependencies in this interface.
 */
interface ServerRepository {
    /** Observable server status */
    fun observeStatus(): Flow<ServerStatus>

    /** Start the server with the given config */
    suspend fun startServer(config: ServerConfig): ServerStatus

    /** Stop the server */
    suspend fun stopServer()

    /** Get the device's local IP address */
    suspend fun getLocalIpAddress(): String?
}
