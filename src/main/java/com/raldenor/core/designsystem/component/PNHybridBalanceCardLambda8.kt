/*
 * Holds twenty-five values for a card body and forwards them to cardBodyC, together with the
 * composer and flags passed to invoke, in declaration order. Unlike the balance-based holders, it
 * carries no balance, rate, alpha or selected values. Instead it has four separate paddings and
 * the extra callbacks onSwap and onInfo.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Here the three doubles run lowValue, midValue, highValue, whereas the cardBodyA holder orders
 * them low, high, mid. Each must follow its own callee's parameter order, because a mismatch still
 * compiles.
 */
class PNHybridBalanceCardLambda8(
    private val expanded: Boolean,
    private val count: Int,
    private val weight: Float,
    private val topPadding: Int,
    private val bottomPadding: Int,
    private val startPadding: Int,
    private val endPadding: Int,
    private val lowValue: Double,
    private val midValue: Double,
    private val highValue: Double,
    private val tint: Int,
    private val loading: Boolean,
    private val enabled: Boolean,
    private val visible: Boolean,
    private val onSend: () -> Unit,
    private val onReceive: () -> Unit,
    private val onHistory: () -> Unit,
    private val onRefresh: () -> Unit,
    private val onSwap: () -> Unit,
    private val onInfo: () -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
    private val changed3: Int
) : Function2<Composer?, Int, Unit> {
    /**
     * The four changed values are fixed at construction; only composer and changedFlags come from
     * the caller.
     */
    override fun invoke(composer: Composer?, changedFlags: Int) {
        return cardBodyC(
            expanded,
            count,
            weight,
            topPadding,
            bottomPadding,
            startPadding,
            endPadding,
            lowValue,
            midValue,
            highValue,
            tint,
            loading,
            enabled,
            visible,
            onSend,
            onReceive,
            onHistory,
            onRefresh,
            onSwap,
            onInfo,
            modifier,
            changed,
            changed1,
            changed2,
            changed3,
            composer,
            changedFlags
        )
    }
}
