/*
 * Captures a flag, five doubles, three ints, a modifier and two more ints, then forwards them,
 * with the composer and integer it is called with, to providerActivityCardBars.
 */
package com.raldenor.feature.dashboard

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ProviderActivityCardLambda1(
    private val enabled: Boolean,
    private val first: Double,
    private val second: Double,
    private val third: Double,
    private val fourth: Double,
    private val fifth: Double,
    private val sixth: Int,
    private val seventh: Int,
    private val eighth: Int,
    private val modifier: Modifier,
    private val ninth: Int,
    private val tenth: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(p1: Composer?, p2: Int) {
        // The argument order must match the callee's parameter list exactly, because swapping two
        // of the same-typed doubles or ints would still compile but pass wrong values.
        providerActivityCardBars(
            enabled,
            first,
            second,
            third,
            fourth,
            fifth,
            sixth,
            seventh,
            eighth,
            modifier,
            ninth,
            tenth,
            p1,
            p2,
        )
    }
}
