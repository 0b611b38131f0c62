/*
 * Turns stored node config rows into domain NodeConfig objects and writes field changes back
 * through the DAO. Each partial update reads the current row, then upserts a copy with one field
 * changed, so the other columns keep their stored values. Further public methods, outside the
 * domain interface, expose the raw entity and the active flag.
 */
package com.raldenor.data.repository.node

import com.raldenor.core.data.room.dao.NodeConfigDao
import com.raldenor.core.data.room.entity.NodeConfigEntity
import com.raldenor.domain.server.model.NodeConfig
import com.raldenor.domain.server.repository.NodeConfigRepository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class NodeConfigRepositoryImpl @Inject constructor(
    private val nodeConfigDao: NodeConfigDao,
) : NodeConfigRepository {

    /**
     * Each DAO emission is mapped, and a null row stays null rather than becoming a default
     * config.
     */
    override fun observeConfig(): Flow<NodeConfig?> =
        nodeConfigDao.observeConfig().map { entity ->
            entity?.let { NodeConfig(nodeId = it.nodeId, serverPort = it.serverPort) }
        }

    override suspend fun getConfig(): NodeConfig? =
        nodeConfigDao.getConfig()?.let { entity ->
             NodeConfig(nodeId = entity.nodeId, serverPort = entity.serverPort)
        }

    /**
     * With an existing row, its port and flags are kept. With no row, a new entity is built, and
     * its other fields take the constructor defaults.
     */
    override suspend fun saveNodeId(nodeId: String) {
        val existing = nodeConfigDao.getConfig()
        if (existing != null) {
            nodeConfigDao.upsertConfig(existing.copy(nodeId = nodeId))
        } else {
            nodeConfigDao.upsertConfig(NodeConfigEntity(nodeId = nodeId))
        }
    }

    /**
     * Unlike saveNodeId, this writes only when a row already exists.
     */
    override suspend fun saveServerPort(port: Int) {
        val existing = nodeConfigDao.getConfig()
        if (existing != null) {
            nodeConfigDao.upsertConfig(existing.copy(serverPort = port))
        }
    }

    /**
     * Keeps the row and its port, and only nulls the node id and marks the node inactive.
     */
    override suspend fun clearConfig() {
        val existing = nodeConfigDao.getConfig()
        if (existing != null) {
            nodeConfigDao.upsertConfig(existing.copy(nodeId = null, isNodeActive = false))
        }
    }

    fun observeConfigEntity(): Flow<NodeConfigEntity?> = nodeConfigDao.observeConfig()

    suspend fun getConfigEntity(): NodeConfigEntity? = nodeConfigDao.getConfig()

    suspend fun saveConfigEntity(config: NodeConfigEntity) {
        nodeConfigDao.upsertConfig(config)
    }

    /**
     * Uses a dedicated DAO update instead of read, copy and upsert.
     */
    suspend fun setNodeActive(isActive: Boolean) {
        nodeConfigDao.updateNodeActive(isActive)
    }
}
