/*
 * Holds a quote's time-to-live and state labels plus a freshness flag.
 */
package com.raldenor.feature.customercabinet

internal data class AmmQuoteFreshness(val ttl: String, val state: String, val isFresh: Boolean)
