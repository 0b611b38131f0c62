package com.raldenor.core.network.retrofit

import android.util.Log
import com.raldenor.core.network.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * In-app failover resolver for API endpoints.
 *
 * Probes a fixed list of endpoints in priority order and remembers the
 * first one that answers its health check.
 *
 * Usage:
 *   val baseUrl = ApiEndpointResolver.resolve() // suspending
 *   val wssUrl = ApiEndpointResolver.currentWssUrl
 *
 * Failover order:
 *   1. Primary endpoint
 *   2. Fallback endpoint
 */
object ApiEndpointResolver {

    // Endpoints in priority order, from BuildConfig. The system properties
    // "raldenor.api.base_url" and "raldenor.api.fallback_url" replace them (read once, on first
    // use), e.g. to point runs and tests at a server on this machine.
    val ENDPOINTS = listOf(
        System.getProperty("raldenor.api.base_url") ?: BuildConfig.API_BASE_URL,         // primary
        System.getProperty("raldenor.api.fallback_url") ?: BuildConfig.API_FALLBACK_URL, // fallback
    ).map { it.trimEnd('/') }

    // Cache the working endpoint to avoid probing on every call
    private val currentIndex = AtomicInteger(0)
    private val lastCheckMs = AtomicLong(0L)
    private const val CACHE_TTL_MS = 15 * 60 * 1000L  // re-check after 15min

    // Client for endpoint probing (short timeouts)
    private val probeClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    /**
     * Get the currently selected base URL, or the primary one if the
     * stored index is out of range.
     */
    val currentBaseUrl: String
        get() = ENDPOINTS.getOrElse(currentIndex.get()) { ENDPOINTS[0] }

    /**
     * Get the current base URL with its WebSocket scheme: "https://" becomes "wss://" and
     * "http://" becomes "ws://".
     */
    val currentWssUrl: String
        get() = currentBaseUrl.replace("https://", "wss://").replace("http://", "ws://")

    /**
     * Whether we're currently using the fallback.
     */
    val isUsingFallback: Boolean
        get() = currentIndex.get() > 0

    /**
     * Resolve the first available endpoint.
     * Probes /api/health on each endpoint in priority order.
     * Caches the result for CACHE_TTL_MS.
     */
    suspend fun resolve(): String = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()

        // Return cached if still valid
        if (now - lastCheckMs.get() < CACHE_TTL_MS) {
            return@withContext currentBaseUrl
        }

        // Probe each endpoint in priority order
        for ((index, url) in ENDPOINTS.withIndex()) {
            try {
                val healthUrl = "$url/api/health"
                val request = Request.Builder().url(healthUrl).build()

                val response = probeClient.newCall(request).execute()
                response.use {
                    if (it.isSuccessful) {
                        currentIndex.set(index)
                        lastCheckMs.set(now)
                        if (index > 0) {
                            Log.w("EdgeResolver", "Primary unavailable, using fallback: $url")
                        }
                        return@withContext url
                    }
                }
            } catch (e: Exception) {
                Log.d("EdgeResolver", "$url unreachable: ${e.message}")
            }
        }

        // All failed — fall back to the primary endpoint
        lastCheckMs.set(now)
        ENDPOINTS[0]
    }

    /**
     * Force re-probe on next call.
     */
    fun invalidate() {
        lastCheckMs.set(0L)
    }
}
