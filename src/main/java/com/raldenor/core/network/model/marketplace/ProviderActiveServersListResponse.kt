/*
 * Carries ProviderActiveServerResponse entries together with a separately sent total count.
 */
package com.raldenor.core.network.model.marketplace

data class ProviderActiveServersListResponse(
    val servers: List<ProviderActiveServerResponse>,
    val total: Int
)
