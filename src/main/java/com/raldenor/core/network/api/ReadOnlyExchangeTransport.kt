/*
 * An OkHttp interceptor that checks each request against the origin set and path allowlist,
 * rewrites its headers, proceeds, then size-checks the response. Every refusal is thrown as
 * IOException.
 */
package com.raldenor.core.network.api

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Lets only body-less GET requests for the two read-only exchange routes
 * through to the allowed origins, strips credential headers from them and
 * refuses responses larger than [MAX_BYTES].
 */
class ReadOnlyExchangeTransport(
    origin: HttpUrl,
    additionalOrigins: List<HttpUrl> = emptyList(),
) : Interceptor {
    /**
     * Origins compare only by scheme, host and port, so any path on an origin URL is ignored.
     */
    private val allowedOrigins = (listOf(origin) + additionalOrigins)
        .map { Triple(it.scheme, it.host, it.port) }.toSet()
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val path = request.url.encodedPath
        // Any mismatch throws before the network call, including a query string, credentials in
        // the URL, or an uppercase or non-UUID market id in the depth path.
        if (
            request.method != "GET" || request.body != null ||
            Triple(request.url.scheme, request.url.host, request.url.port) !in allowedOrigins ||
            request.url.encodedUsername.isNotEmpty() || request.url.encodedPassword.isNotEmpty() ||
            request.url.query != null || request.url.fragment != null ||
            (path != "/api/v1/exchange/markets" && !DEPTH_PATH.matches(path))
        ) throw IOException("read_only_exchange_route_refused")
        val publicRequest = request.newBuilder()
            .removeHeader("Authorization").removeHeader("Cookie")
            .removeHeader("Proxy-Authorization")
            .header("Content-Type", "application/json").header("Accept", "application/json")
            .header("Cache-Control", "no-store").build()
        return chain.proceed(publicRequest).also {
            try {
                // The declared length is checked first, then the body is peeked to one byte past
                // the limit, so an unknown length (-1) is still caught without consuming the body.
                if ((it.body?.contentLength() ?: 0L) > MAX_BYTES ||
                    it.peekBody(MAX_BYTES + 1).bytes().size > MAX_BYTES)
                    throw IOException("read_only_exchange_response_too_large")
            } catch (e: Exception) { it.close(); throw e }
        }
    }
    companion object {
        const val MAX_BYTES = 1_048_576L
        private val DEPTH_PATH = Regex(
            "/api/v1/exchange/markets/[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}/depth",
        )
    }
}
