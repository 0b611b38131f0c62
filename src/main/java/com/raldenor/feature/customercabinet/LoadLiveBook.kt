/*
 * Fetches a book snapshot for one market and, only if the request still matches the current
 * revision and market, stores the axis built from it in the live state.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeMarket
import com.raldenor.core.data.repository.ExchangeOrdersRepository

internal suspend fun ReadOnlyOrdersViewModel.loadLiveBook(
    repository: ExchangeOrdersRepository,
    market: ExchangeMarket,
    base: String,
    quote: String,
    rev: Long,
) {
    // A failed read shows nothing.  A stale revision or market must not write the state.
    val snapshot = repository.getBookSnapshot(market.marketId, base, quote)
    val current = snapshot.getOrNull() ?: return
    if (rev != revision || !active || mutableState.value.selectedMarketId != market.marketId) return
    // Compares identity: a reloaded catalog holding an equal but new market object also drops the
    // result.
    if (liveMarkets?.get(market.marketId) !== market) return
    val axis = liveAxisFrom(market, current) ?: return
    // Fills the axis only while it is empty for this same market instance, so an axis set in the
    // meantime is kept.
    updateLive { live -> if (live.market === market && live.axis == null) live.copy(axis = axis) else live }
}
