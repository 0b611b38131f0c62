/*
 * Pairs global message search results with the count returned alongside them.
 */
package com.raldenor.core.network.api

data class GlobalMessageSearchResponse(
    val results: List<GlobalMessageSearchResultDto>,
    val count: Int
)
