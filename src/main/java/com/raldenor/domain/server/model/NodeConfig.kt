/*
 * Pairs a nullable node id with an integer server port value.
 */
package com.raldenor.domain.server.model

data class NodeConfig(
    val nodeId: String?,
    val serverPort: Int
)
