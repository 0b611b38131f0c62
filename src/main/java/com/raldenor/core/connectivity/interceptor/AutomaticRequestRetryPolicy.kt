/*
 * Limits automatic retries to the GET, HEAD and OPTIONS methods.
 */
package com.raldenor.core.connectivity.interceptor

internal object AutomaticRequestRetryPolicy {
    private val SAFE_METHODS = setOf("GET", "HEAD", "OPTIONS")

    fun allows(method: String): Boolean = method in SAFE_METHODS
}
