package com.raldenor.data.server.integrity

import android.content.Context
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

@Singleton
class IntegrityTokenProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    suspend fun requestToken(nonce: String?): String {
        return try {
            requestRealToken(nonce)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.w(e, "Play Integrity unavailable, using debug fallback")
            buildDebugFallbackToken()
        }
    }

    private suspend fun requestRealToken(nonce: String?): String =
        suspendCancellableCoroutine { cont ->
            val integrityManager = IntegrityManagerFactory.create(context)
            var requestBuilder = IntegrityTokenRequest.builder().setNonce(nonce)
            val cloudProjectNumber = 123456789012L
            if (cloudProjectNumber > 0) {
                requestBuilder = requestBuilder.setCloudProjectNumber(cloudProjectNumber)
                Timber.d("Play Integrity cloud project number configured")
            } else {
                Timber.w("Play Integrity cloud project number is not configured")
            }
            val request = requestBuilder.build()
            integrityManager.requestIntegrityToken(request)
                .addOnSuccessListener { response ->
                    val token = response.token()
                    Timber.d("Play Integrity token obtained (length=${token.length})")
                    cont.resume(token)
                }
                .addOnFailureListener { e ->
                    Timber.w(e, "Play Integrity token request failed")
                    cont.resume(buildDebugFallbackToken())
                }
        }

    fun buildDebugFallbackToken(): String = "debug-integrity-fallback-${System.currentTimeMillis()}"
}
