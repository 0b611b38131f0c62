package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Calls [ProviderInsightsBlock] again with the arguments it was first given. */
internal class ProviderInsightsBlockLambda(
    private val firstFlag: Boolean,
    private val firstAmount: Double,
    private val firstCount: Int,
    private val secondCount: Int,
    private val multiplier: Float,
    private val secondFlag: Boolean,
    private val thirdFlag: Boolean,
    private val secondAmount: Double,
    private val thirdAmount: Double,
    private val fourthAmount: Double,
    private val fifthAmount: Double,
    private val sixthAmount: Double,
    private val thirdCount: Int,
    private val fourthCount: Int,
    private val fifthCount: Int,
    private val sixthCount: Int,
    private val seventhAmount: Double,
    private val seventhCount: Int,
    private val fourthFlag: Boolean,
    private val eighthAmount: Double,
    private val label: String,
    private val ninthAmount: Double,
    private val fifthFlag: Boolean,
    private val modifier: Modifier,
) {
    /**
     * Composable, so it may only be invoked from within a composition, like the function it stands
     * for.
     */
    @Composable
    operator fun invoke() {
        // Arguments are passed by position in constructor order. Many share a type (nine Doubles,
        // seven Ints, five Booleans), so a swap in either list still compiles but feeds values to
        // the wrong parameters.
        ProviderInsightsBlock(
            firstFlag, firstAmount,
            firstCount, secondCount,
            multiplier, secondFlag,
            thirdFlag, secondAmount,
            thirdAmount, fourthAmount,
            fifthAmount, sixthAmount,
            thirdCount, fourthCount,
            fifthCount, sixthCount,
            seventhAmount, seventhCount,
            fourthFlag, eighthAmount,
            label, ninthAmount,
            fifthFlag, modifier,
        )
    }
}
