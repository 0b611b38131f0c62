/*
 * Captures card text arguments and replays them into providerActivityCardText each time it is
 * called with a composer and an integer.
 */
package com.raldenor.feature.dashboard

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ProviderActivityCardLambda0(
    private val label: String,
    private val value: Double,
    private val maximum: Double,
    private val count: Long,
    private val modifier: Modifier,
    private val index: Int,
    private val flags: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(p1: Composer?, p2: Int) {
        // Captured values go first, in declaration order, followed by both call arguments.
        providerActivityCardText(label, value, maximum, count, modifier, index, flags, p1, p2)
    }
}
