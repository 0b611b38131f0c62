/*
 * Stores the arguments of a walletDetailScreenDialog call and replays them with each invocation's
 * composer and changed mask.
 */
package com.raldenor.feature.profile

import androidx.compose.runtime.Composer

class WalletDetailScreenLambda5(
    private val onConfirm: () -> Unit,
    private val onDismiss: () -> Unit,
    private val isVisible: Boolean,
    private val onAction: () -> Unit,
    private val onCancel: () -> Unit,
    private val flags: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        // All four callbacks are () -> Unit, so a reordered list would compile yet swap their
        // actions.
        walletDetailScreenDialog(onConfirm, onDismiss, isVisible, onAction, onCancel, flags, composer, changed)
    }
}
