package com.raldenor.core.network.api

/**
 * TURN credential response from server
 */
data class TURNCredentialsResponse(
    val username: String,
    val password: String,
    val ttl: Int,
    val uris: List<String>
)
