/*
 * Fixed set of five order filter choices, with ALL listed first.
 */
package com.raldenor.feature.customercabinet

internal enum class OrderFilter {
    ALL,
    ACTIVE,
    PENDING,
    COMPLETED,
    CANCELLED,
}
