package com.raldenor.core.network.retrofit

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * API origins (scheme, host and port) parsed from [ApiEndpointResolver.ENDPOINTS].
 *
 * [isApiOrigin] tells whether a URL points at one of these origins.
 */
internal object RaldeNorApiHosts {

    /**
     * Parsed once, on first use of this object, so an invalid endpoint fails at startup rather
     * than on each check.
     */
    private val origins: List<HttpUrl> = ApiEndpointResolver.ENDPOINTS.map { endpoint ->
        checkNotNull(endpoint.toHttpUrlOrNull()) { "KB#3812: an API endpoint is not a valid URL" }
    }

    /**
     * Path is ignored. HttpUrl fills in default ports, so an explicit :443 matches an implicit
     * one.
     */
    fun isApiOrigin(url: HttpUrl): Boolean = origins.any { origin ->
        origin.scheme == url.scheme && origin.host == url.host && origin.port == url.port
    }
}
