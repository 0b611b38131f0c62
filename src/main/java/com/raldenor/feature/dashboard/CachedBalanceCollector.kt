/*
 * Applies cached balance data to the dashboard state, and skips null emissions so the earlier
 * values stay in place.
 */
package com.raldenor.feature.dashboard

import com.raldenor.feature.dashboard.data.BalanceData
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class CachedBalanceCollector(
    private val viewModel: DashboardViewModel
) : FlowCollector<BalanceData?> {
    override suspend fun emit(value: BalanceData?) {
        if (value != null) {
            // Once hasCanonicalBalance is set, the cached customerBalance no longer overwrites
            // balance, but pendingBalance is still refreshed from the cache.
            viewModel._state.update {
                it.copy(
                    balance = if (viewModel.hasCanonicalBalance) it.balance else value.customerBalance,
                    pendingBalance = value.pendingEarnings
                )
            }
        }
    }
}
