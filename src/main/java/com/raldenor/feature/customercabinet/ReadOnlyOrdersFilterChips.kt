/*
 * Lays out a buy chip and a sell chip inside a flow row, and takes their selection from the
 * draft's buy flag, so exactly one chip shows as selected. Each chip's click handler is kept in
 * the composer's remembered slot. It is rebuilt only when the view model, readiness flag, actor
 * id, state instance or display mode changes. A click passes those captured values to
 * withCurrentDraft with a block that calls selectSide, true for buy and false for sell. The chip
 * labels come from ReadOnlyOrdersChipLabelOn and ReadOnlyOrdersChipLabelOff, both built over the
 * same labels object.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.ChipKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import kotlin.jvm.functions.Function3

// C374@20201L51,374@20262L20,374@20152L131,375@20362L52,375@20424L21,375@20312L134
internal class ReadOnlyOrdersFilterChips(
    private val `$state`: ReadOnlyOrdersState,
    private val `$viewModel`: ReadOnlyOrdersViewModel,
    private val `$modeReady`: Boolean,
    private val `$actorId`: String,
    private val `$displayMode`: OrdersUiMode,
    private val `$labels`: ReadOnlyOrderLabels
) : Function3<FlowRowScope, Composer, Int, Unit> {

    override fun invoke(`$this$FlowRow`: FlowRowScope, `$composer`: Composer, `$changed`: Int) {
        ComposerKt.sourceInformation(`$composer`, "C374@20201L51,374@20262L20,374@20152L131,375@20362L52,375@20424L21,375@20312L134:ReadOnlyOrdersScreen.kt#q51blz")
        // Masks bits 0 and 4 of the change flags. With $changed equal to 0x10 and a skipping
        // composer, the body is skipped; 0x11 or 0x00 runs it.
        if (`$changed` and 0x11 == 0x10 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return Unit
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                661699352,
                `$changed`,
                -1,
                "com.raldenor.feature.customercabinet.ReadOnlyOrdersScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ReadOnlyOrdersScreen.kt:374)"
            )
        }
        val buySelected = `$state`.draft.buy
        // The click handler is remembered until one of its captured inputs changes.
        `$composer`.startReplaceGroup(-1224400529)
        ComposerKt.sourceInformation(`$composer`, "CC(remember):ReadOnlyOrdersScreen.kt#9igjgp")
        // Uses non-short-circuit or so every changed call runs and records its current value. The
        // display mode is compared by ordinal, not by instance.
        val buyInvalid = `$composer`.changedInstance(`$viewModel`) or `$composer`.changed(`$modeReady`) or
            `$composer`.changed(`$actorId`) or `$composer`.changedInstance(`$state`) or
            `$composer`.changed(`$displayMode`.ordinal)
        var onBuyClick = `$composer`.rememberedValue()
        // Composer.Empty marks the first composition, when no handler has been stored yet.
        if (buyInvalid || onBuyClick === Composer.Empty) {
            // Captures the current inputs; clicking the buy chip requests side true through
            // withCurrentDraft.
            onBuyClick = {
                withCurrentDraft(
                    `$viewModel`,
                    `$modeReady`,
                    `$actorId`,
                    `$state`,
                    `$displayMode`,
                ) { `$viewModel`.selectSide(true) }
                Unit
            }
            // Storing the lambda lets later recompositions hand FilterChip the same instance until
            // an input changes.
            `$composer`.updateRememberedValue(onBuyClick)
        }
        `$composer`.endReplaceGroup()
        // The label lambda is remembered under a fixed key and wraps the labels in
        // ReadOnlyOrdersChipLabelOn.
        ChipKt.FilterChip(
            buySelected,
            onBuyClick as () -> Unit,
            ComposableLambdaKt.rememberComposableLambda(
                2071761995,
                true,
                ReadOnlyOrdersChipLabelOn(`$labels`),
                `$composer`,
                54
            ) as Function2<Composer, Int, Unit>,
            null,
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            `$composer`,
            384,
            0,
            0xff8
        )
        // Negates the buy flag, so the two chips can never both be selected.
        val sellSelected = !`$state`.draft.buy
        `$composer`.startReplaceGroup(-1224400529)
        ComposerKt.sourceInformation(`$composer`, "CC(remember):ReadOnlyOrdersScreen.kt#9igjgp")
        val sellInvalid = `$composer`.changedInstance(`$viewModel`) or `$composer`.changed(`$modeReady`) or
            `$composer`.changed(`$actorId`) or `$composer`.changedInstance(`$state`) or
            `$composer`.changed(`$displayMode`.ordinal)
        var onSellClick = `$composer`.rememberedValue()
        // Follows the same rule as the buy handler, but its block selects side false.
        if (sellInvalid || onSellClick === Composer.Empty) {
            onSellClick = {
                withCurrentDraft(
                    `$viewModel`,
                    `$modeReady`,
                    `$actorId`,
                    `$state`,
                    `$displayMode`,
                ) { `$viewModel`.selectSide(false) }
                Unit
            }
            `$composer`.updateRememberedValue(onSellClick)
        }
        `$composer`.endReplaceGroup()
        ChipKt.FilterChip(
            sellSelected,
            onSellClick as () -> Unit,
            ComposableLambdaKt.rememberComposableLambda(
                -1145011006,
                true,
                ReadOnlyOrdersChipLabelOff(`$labels`),
                `$composer`,
                54
            ) as Function2<Composer, Int, Unit>,
            null,
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            `$composer`,
            384,
            0,
            0xff8
        )
        // Closes the trace event only when one was opened above.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
