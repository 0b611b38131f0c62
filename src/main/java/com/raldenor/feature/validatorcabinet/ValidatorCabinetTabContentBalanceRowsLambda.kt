/*
 * Holds a snapshot of the balance rows' inputs: the palette, four BigDecimal amounts, the selected
 * index, the row count, the tap handler and one dirty value. Each call to invoke passes them
 * unchanged to recomposeBalanceRows, together with the Composer and the changed value it is called
 * with.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.runtime.Composer
import java.math.BigDecimal

/** Recomposition callback that redraws the balance rows with the arguments it captured. */
class ValidatorCabinetTabContentBalanceRowsLambda(
    val palette: Palette,
    val balance: BigDecimal,
    val stakedAmount: BigDecimal,
    val rewardAmount: BigDecimal,
    val feeAmount: BigDecimal,
    val selectedIndex: Int,
    val rowCount: Int,
    val onTap: () -> Unit,
    val dirty: Int,
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Every field is a read-only val, so repeated calls forward the same captured values.
        recomposeBalanceRows(
            palette = palette,
            balance = balance,
            stakedAmount = stakedAmount,
            rewardAmount = rewardAmount,
            feeAmount = feeAmount,
            selectedIndex = selectedIndex,
            rowCount = rowCount,
            onTap = onTap,
            dirty = dirty,
            composer = composer,
            changed = changed
        )
    }
}
