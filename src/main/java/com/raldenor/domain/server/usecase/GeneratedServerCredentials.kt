/*
 * Holds the node id and API key returned by credential generation.
 */
package com.raldenor.domain.server.usecase

data class GeneratedServerCredentials(
    val nodeId: String,
    val apiKey: String,
)
