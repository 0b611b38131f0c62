/*
 * Packs the thirty values needed to draw a balance card body into one object that can be called
 * later with just a Composer and an Int. Each call to invoke hands every stored value to cardBodyA
 * in declaration order, then appends the composer and flags it was given. The stored fields never
 * change after construction, so repeated calls reuse the same arguments.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import java.math.BigDecimal

/**
 * Arguments reach cardBodyA by position, so field order must match its parameter list. Reordering
 * fields without updating the call shifts each later value onto the wrong parameter, and
 * same-typed neighbours such as low, high and mid would still compile.
 */
class PNHybridBalanceCardLambda16(
    private val balance: BigDecimal,
    private val rate: Double,
    private val expanded: Boolean,
    private val decimals: Int,
    private val spacing: Float,
    private val widthPx: Int,
    private val heightPx: Int,
    private val paddingStart: Int,
    private val paddingEnd: Int,
    private val low: Double,
    private val high: Double,
    private val mid: Double,
    private val tint: Int,
    private val loading: Boolean,
    private val enabled: Boolean,
    private val visible: Boolean,
    private val alpha: Double,
    private val selected: Boolean,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val onLeft: () -> Unit,
    private val onRight: () -> Unit,
    private val onHistory: () -> Unit,
    private val onSend: () -> Unit,
    private val onReceive: () -> Unit,
    private val onRefresh: () -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
    private val changed3: Int
) : Function2<Composer?, Int, Unit> {
    /**
     * changedFlags is supplied fresh on each call, while changed through changed3 are fixed at
     * construction; both groups reach cardBodyA unaltered, with changedFlags last.
     */
    override fun invoke(composer: Composer?, changedFlags: Int) {
        return cardBodyA(
            balance,
            rate,
            expanded,
            decimals,
            spacing,
            widthPx,
            heightPx,
            paddingStart,
            paddingEnd,
            low,
            high,
            mid,
            tint,
            loading,
            enabled,
            visible,
            alpha,
            selected,
            onClick,
            modifier,
            onLeft,
            onRight,
            onHistory,
            onSend,
            onReceive,
            onRefresh,
            changed,
            changed1,
            changed2,
            changed3,
            composer,
            changedFlags
        )
    }
}
