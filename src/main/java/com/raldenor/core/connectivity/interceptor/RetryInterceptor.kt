/*
 * Retries GET, HEAD and OPTIONS requests on retryable status codes or transient I/O failures,
 * sleeping with exponential backoff between attempts. Callers tune the behaviour per request with
 * the two control headers, which are stripped before the request goes out. A request that carries
 * the no-retry header or uses another method is sent once with no retry. Waiting blocks the
 * calling thread, and an interrupt during a wait surfaces as an IOException.
 */
package com.raldenor.core.connectivity.interceptor

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.pow
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

@Singleton
class RetryInterceptor @Inject constructor() : Interceptor {

    companion object {
        private const val MAX_RETRIES = 3
        private const val INITIAL_DELAY_MS = 1000L
        private const val MAX_DELAY_MS = 10000L
        private const val MULTIPLIER = 2.0

        const val HEADER_NO_RETRY = "X-No-Retry"
        const val HEADER_MAX_RETRIES = "X-Max-Retries"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val request = originalRequest.withoutRetryControlHeaders()

        if (originalRequest.header(HEADER_NO_RETRY) != null ||
            !AutomaticRequestRetryPolicy.allows(originalRequest.method)
        ) {
            return chain.proceed(request)
        }

        // The value counts total attempts, not extra retries: "1" means a single call, 0 or
        // negative values are raised to 1, and a missing or non-numeric value gives 3.
        val maxRetries = originalRequest.header(HEADER_MAX_RETRIES)?.toIntOrNull()?.coerceAtLeast(1)
            ?: MAX_RETRIES

        var lastException: IOException? = null
        var lastResponse: Response? = null

        for (attempt in 0 until maxRetries) {
            try {
                // Closes the retryable response kept from the previous attempt before a new call
                // is made, which frees its connection.
                lastResponse?.close()
                val response = chain.proceed(request)

                if (shouldRetryResponse(response)) {
                    lastResponse = response
                    // On the final attempt a retryable response falls through and is returned to
                    // the caller as is.
                    if (attempt < maxRetries - 1) {
                        // Only whole seconds are understood; an HTTP-date value fails toLongOrNull
                        // and the code falls back to backoff. For example, "Retry-After: 30" gives
                        // 30000 ms, which is then capped to 10000.
                        val retryAfter = response.header("Retry-After")?.toLongOrNull()
                        val delay = retryAfter?.times(1000)?.coerceAtMost(MAX_DELAY_MS)
                            ?: calculateDelay(attempt)
                        sleepInterruptibly(delay)
                        continue
                    }
                }

                return response
            } catch (e: IOException) {
                lastException = e
                lastResponse?.close()
                // Non-retryable exceptions, and any exception on the last attempt, are rethrown
                // immediately.
                if (shouldRetryException(e) && attempt < maxRetries - 1) {
                    sleepInterruptibly(calculateDelay(attempt))
                } else {
                    throw e
                }
            }
        }

        return lastResponse ?: throw (lastException ?: IOException("Retry failed"))
    }

    private fun Request.withoutRetryControlHeaders(): Request =
        newBuilder()
            .removeHeader(HEADER_NO_RETRY)
            .removeHeader(HEADER_MAX_RETRIES)
            .build()

    // Request timeout, too many requests, or any server error
    private fun shouldRetryResponse(response: Response): Boolean =
        response.code.let { it == 408 || it == 429 || it in 500..599 }

    private fun shouldRetryException(e: IOException): Boolean {
        return e is SocketTimeoutException ||
               e is UnknownHostException ||
               e.message?.lowercase().orEmpty().let {
                   it.contains("connection") ||
                   it.contains("network") ||
                   it.contains("timeout") ||
                   it.contains("reset")
               }
    }

    private fun calculateDelay(attempt: Int): Long {
        // The delay doubles from one second: attempt 0 waits 1000 ms, attempt 1 waits 2000 and
        // attempt 2 waits 4000. From attempt 4 the 16000 ms result is capped to 10000.
        val delay = (INITIAL_DELAY_MS * MULTIPLIER.pow(attempt.toDouble())).toLong()
        return delay.coerceAtMost(MAX_DELAY_MS)
    }

    private fun sleepInterruptibly(delayMs: Long) {
        try {
            Thread.sleep(delayMs)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag before converting the exception, so code further up the
            // stack can still see that the thread was interrupted.
            Thread.currentThread().interrupt()
            throw IOException("Request cancelled during retry delay", e)
        }
    }
}
