/*
 * Stores a label, ratio, count, timestamp, modifier and two fixed Int values. On each invoke it
 * passes them to cardLabel in that order, followed by the supplied composer and flags.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class PNHybridBalanceCardLambda9(
    private val label: String,
    private val ratio: Double,
    private val count: Int,
    private val timestamp: Long,
    private val modifier: Modifier,
    private val changed: Int,
    private val changed1: Int
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changedFlags: Int) {
        return cardLabel(
            label,
            ratio,
            count,
            timestamp,
            modifier,
            changed,
            changed1,
            composer,
            changedFlags
        )
    }
}
