package com.raldenor.domain.server.repository

import com.raldenor.domain.server.model.NodeConfig
import kotlinx.coroutines.flow.Flow

/**
 * Repository contract for the node configuration.
 * Domain defines the contract; data layer implements it.
 * No Android dependencies in this interface.
 */
interface NodeConfigRepository {
    /** Observable node configuration (id + server port) */
    fun observeConfig(): Flow<NodeConfig?>

    /** Get current configuration */
    suspend fun getConfig(): NodeConfig?

    /** Save node identifier */
    suspend fun saveNodeId(nodeId: String)

    /** Save server port */
    suspend fun saveServerPort(port: Int)

    /** Clear all configuration */
    suspend fun clearConfig()
}
