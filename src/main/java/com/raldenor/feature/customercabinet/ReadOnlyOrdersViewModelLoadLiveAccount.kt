/*
 * Loads the account for a market and sets the live account flags, ignoring results that arrive
 * after the revision or the selected market changed.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeOrdersRepository

internal suspend fun ReadOnlyOrdersViewModel.loadLiveAccount(
    repository: ExchangeOrdersRepository,
    marketId: String,
    rev: Long,
) {
    val result = repository.getAccount(marketId)
    if (rev != revision) return
    if (mutableState.value.selectedMarketId != marketId) return
    val account = result.getOrNull()
    // Ready only when the account matches the requested market and the current actor; a failed
    // fetch counts as an error.
    val accepted =
        account != null &&
            account.marketId == marketId &&
            account.userId == mutableState.value.actorId
    updateLive {
        it.copy(
            accountReady = accepted,
            accountError = !accepted,
            accountLoading = false,
        )
    }
}
