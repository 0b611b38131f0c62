/*
 * Refreshes the wallet state by running the balances and money hub requests together inside one
 * coroutineScope, then applying a single state update built from both results. Balances give
 * per-symbol USD prices for building the hub view and per-asset transferable amounts, while the
 * hub view gives totals, assets and accounts.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.network.api.AssetBalanceDto
import com.raldenor.core.network.api.BalancesResponse
import com.raldenor.core.network.api.MoneyHubResponse
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

// Loads balances and money hub accounts in parallel and merges both into the wallet state.
internal suspend fun WalletViewModel.loadPortfolioBody(initial: Boolean) {
    coroutineScope {
        // An initial load sets isLoading and a refresh sets isRefreshing; the final update clears
        // both.
        if (initial) {
            _state.update { it.copy(isLoading = true, error = null) }
        } else {
            _state.update { it.copy(isRefreshing = true, error = null) }
        }

        // Both requests start before either is awaited, so they run concurrently.
        val portfolioCall = async { walletPortfolioCall() }
        val hubCall = async { moneyHubCall() }
        val portfolioResult: Result<BalancesResponse> = portfolioCall.await()
        val hubResult: Result<MoneyHubResponse> = hubCall.await()

        val portfolio = portfolioResult.getOrNull()
        val balances: List<AssetBalanceDto> =
            portfolio?.balances.orEmpty().filter { !it.asset_type.isNullOrBlank() }
        // Price keys are uppercased, but transferable keys below keep their original case, so
        // selection matching is case-sensitive.
        val ratesBySymbol = balances.associate { (it.asset_type ?: "").uppercase() to (it.usd_price ?: "") }
        // A missing or blank amount becomes "0", and with duplicate asset types associate keeps
        // the last one.
        val transferableBySymbol = balances.associate { balance ->
            (balance.asset_type ?: "") to (balance.transferable ?: "").ifBlank { "0" }
        }
        val money = hubResult.getOrNull()?.let { walletViewFromMoneyHub(it, ratesBySymbol) }

        _state.update { current ->
            // A money hub failure takes precedence over an invalid hub response, which takes precedence over a balances failure.
            val moneyError = when {
                hubResult.isFailure -> hubResult.exceptionOrNull()?.message ?: "wallet_load_failed"
                // This is reached when the hub call succeeded but no wallet view was built from
                // it.
                money == null -> "money_hub_invalid"
                portfolioResult.isFailure -> portfolioResult.exceptionOrNull()?.message ?: "wallet_load_failed"
                else -> null
            }
            current.copy(
                isLoading = false,
                isRefreshing = false,
                totalPortfolioUsd = money?.totalPortfolioUsd ?: "0",
                assets = money?.assets ?: emptyList(),
                error = moneyError,
                selectedTransferAsset = transferableBySymbol.keys.firstOrNull { it == current.selectedTransferAsset }
                    ?: transferableBySymbol.keys.firstOrNull { it == "PNODE" }
                    ?: current.selectedTransferAsset,
                transferAssetBalances = transferableBySymbol,
                moneyHub = if (money != null) hubResult.getOrNull() else null,
                otherAccounts = money?.otherAccounts ?: emptyList(),
                portfolioPartial = money?.portfolioPartial ?: false
            )
        }
    }
}
