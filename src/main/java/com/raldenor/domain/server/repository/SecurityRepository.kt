package com.raldenor.domain.server.repository

/**
 * Repository contract for security domain.
 * Domain defines the contract; data layer implements it.
 * No Android dependencies in this interface.
 */
interface SecurityRepository {
    /** Save node API key */
    suspend fun saveNodeApiKey(apiKey: String)

    /** Get node API key or null if not set */
    suspend fun getNodeApiKey(): String?

    /** Check if node API key exists */
    fun hasNodeApiKey(): Boolean

    /** Clear stored credentials */
    suspend fun clearNodeApiKey()
}
