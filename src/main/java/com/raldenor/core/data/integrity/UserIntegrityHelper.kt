/*
 * Fetches a nonce from IntegrityApi's challenge endpoint and passes it to IntegrityTokenProvider,
 * returning the resulting token. A null or blank nonce, or any exception other than cancellation,
 * yields an empty string instead of throwing.
 */
package com.raldenor.core.data.integrity

import com.raldenor.core.network.api.IntegrityApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import timber.log.Timber

@Singleton
class UserIntegrityHelper @Inject constructor(
    private val integrityTokenProvider: IntegrityTokenProvider,
    private val integrityApi: IntegrityApi
) {
    suspend fun requestToken(): String {
        return try {
            val challenge = integrityApi.getChallenge()
            val nonce = challenge.body()?.nonce
            if (nonce.isNullOrBlank()) {
                Timber.w(
                    "UserIntegrityHelper: empty nonce from challenge endpoint (code=${challenge.code()})"
                )
                // The empty string signals failure, and no token is requested without a nonce.
                return ""
            }
            integrityTokenProvider.requestToken(nonce)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.w(e, "UserIntegrityHelper: failed to obtain integrity token")
            ""
        }
    }
}
