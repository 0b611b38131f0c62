/*
 * Sends requests for the API origin to the primary host and, when the response is 502 to 504 or
 * the call throws an IOException, sends the same request once more with only its host changed to
 * the second configured endpoint. Requests to other hosts pass through untouched. A retry needs
 * AutomaticRequestRetryPolicy to allow the method and ApiEndpointResolver not to be on the
 * fallback already, so each call retries at most once.
 */
package com.raldenor.core.network.retrofit

import android.util.Log
import com.raldenor.core.connectivity.interceptor.AutomaticRequestRetryPolicy
import java.io.IOException
import java.net.URI
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Intercepts API requests and retries safe read-only requests through a fallback API endpoint
 * on server errors (502/503/504) or I/O failures from the primary host.
 */
internal class FallbackRetryInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Non-API hosts never take the fallback path.
        if (!RaldeNorApiHosts.isApiOrigin(originalRequest.url)) {
            return chain.proceed(originalRequest)
        }

        return try {
            val response = chain.proceed(originalRequest)
            if (shouldRetryOnFallback(response)) {
                // Releases the failed response's body before the chain proceeds a second time.
                response.close()
                retryOnFallback(chain)
            } else {
                response
            }
        } catch (e: IOException) {
            // If the fallback also throws, its exception is dropped and the primary one is
            // rethrown.
            if (AutomaticRequestRetryPolicy.allows(originalRequest.method) &&
                !ApiEndpointResolver.isUsingFallback
            ) {
                try {
                    return retryOnFallback(chain)
                } catch (_: IOException) {
                    // Both endpoints failed — throw the original exception
                }
            }
            throw e
        }
    }

    private fun retryOnFallback(chain: Interceptor.Chain): Response {
        ApiEndpointResolver.invalidate()
        // The fallback is always the entry at index 1, so a list with one endpoint gives an
        // IOException.
        val fallbackUrl = ApiEndpointResolver.ENDPOINTS.getOrNull(1)
            ?: throw IOException("No fallback endpoint configured")
        val fallbackHost = URI(fallbackUrl).host
        // Scheme, port, path, query and headers stay as in the original request.
        val requestWithFallback = chain.request().let { original ->
            original.newBuilder()
                .url(original.url.newBuilder().host(fallbackHost).build())
                .build()
        }
        Log.w("FallbackRetry", "Retrying safe read via fallback: ${requestWithFallback.url.host}${chain.request().url.encodedPath}")
        return chain.proceed(requestWithFallback)
    }

    private fun shouldRetryOnFallback(response: Response): Boolean {
        // For example, a GET answered with 502 while on the primary retries, but a 503 from the
        // quote path is returned as is.
        return AutomaticRequestRetryPolicy.allows(response.request.method) &&
            response.code in 502..504 &&
            !ApiEndpointResolver.isUsingFallback &&
            !isExpectedAmmQuoteUnavailable(response)
    }

    // A 503 from the swap quote endpoint is not treated as a host failure.
    private fun isExpectedAmmQuoteUnavailable(response: Response): Boolean {
        // Only a GET 503 on that path is exempt, so a 502 or 504 there still retries.
        return response.code == 503 &&
            response.request.method == "GET" &&
            response.request.url.encodedPath.endsWith("/api/v1/wallet/swap/v2/quote")
    }
}
