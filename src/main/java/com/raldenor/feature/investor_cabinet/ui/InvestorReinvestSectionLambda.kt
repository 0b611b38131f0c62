/*
 * Stores every argument of the reinvest section as public JVM fields. When invoked with a Composer
 * and an Int, it hands them in declaration order to a static function of
 * InvestorReinvestSectionKt.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import kotlin.jvm.functions.Function4

// Forwards the captured arguments, together with the composer and its flags, to the section's synthetic lambda body.
class InvestorReinvestSectionLambda(
    @JvmField val available: Boolean,
    @JvmField val availableExchanges: Int,
    @JvmField val apy: Double,
    @JvmField val bonusRate: Int,
    @JvmField val enabled: Boolean,
    @JvmField val onConfirm: Function4<Double, Double, Double, Int, Unit>,
    @JvmField val modifier: Modifier,
    @JvmField val changedFlags: Int,
    @JvmField val defaultFlags: Int,
) : Function2<Composer, Int, Any?> {

    /**
     * changedFlags and defaultFlags are fixed at construction, while changed comes from each call
     * and is passed last, after the composer.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return InvestorReinvestSectionKt.`$r8$lambda$B_3gN19Walug4BJukoXFFI3BPP8`(available, availableExchanges, apy, bonusRate, enabled, onConfirm, modifier, changedFlags, defaultFlags, composer, changed)
    }
}
