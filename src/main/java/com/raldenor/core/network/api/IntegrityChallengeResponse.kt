/*
 * Holds a challenge nonce and its lifetime in seconds, decoded from JSON.
 */
package com.raldenor.core.network.api

data class IntegrityChallengeResponse(
    val nonce: String,
    val ttl_seconds: Int,
)
