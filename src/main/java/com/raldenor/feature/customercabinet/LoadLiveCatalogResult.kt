/*
 * Passes the repository's market list result through unchanged, leaving failure handling to
 * callers.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeMarket
import com.raldenor.core.data.repository.ExchangeOrdersRepository

internal suspend fun loadLiveCatalogResult(
    repository: ExchangeOrdersRepository,
): Result<List<ExchangeMarket>> = repository.getMarkets()
