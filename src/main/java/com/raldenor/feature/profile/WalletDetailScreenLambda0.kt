/*
 * Stores the arguments of a walletDetailScreenContent call and replays them with each invocation's
 * composer and changed mask.
 */
package com.raldenor.feature.profile

import androidx.compose.runtime.Composer

class WalletDetailScreenLambda0(
    private val title: String,
    private val subtitle: String,
    private val isLoading: Boolean,
    private val isEmpty: Boolean,
    private val isEnabled: Boolean,
    private val label: String,
    private val onSelect: (String) -> Unit,
    private val onBack: () -> Unit,
    private val onRefresh: () -> Unit,
    private val onSettings: () -> Unit,
    private val flags: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        // onBack, onRefresh and onSettings share one type, so swapping them still compiles but
        // misroutes clicks.
        walletDetailScreenContent(title, subtitle, isLoading, isEmpty, isEnabled, label, onSelect, onBack, onRefresh, onSettings, flags, composer, changed)
    }
}
