package com.raldenor.data.server.integrity

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserIntegrityHelper @Inject constructor(
    private val integrityTokenProvider: IntegrityTokenProvider,
) {

    suspend fun requestToken(serverNonce: String?): String? {
        return try {
            integrityTokenProvider.requestToken(serverNonce)
        } catch (e: Exception) {
            null
        }
    }
}
