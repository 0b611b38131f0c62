/*
 * Captures the top bar's palette, busy flag, title, eight no-argument callbacks and three dirty
 * values. On each invoke it hands them, with the Composer and changed value it was called with, to
 * recomposeTopBar.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.runtime.Composer

/** Recomposition callback that redraws the top bar with the arguments it captured. */
class ValidatorCabinetTopBarContentLambda(
    val palette: Palette,
    val isBusy: Boolean,
    val onBack: () -> Unit,
    val onRefresh: () -> Unit,
    val onSettings: () -> Unit,
    val onShare: () -> Unit,
    val onCopyAddress: () -> Unit,
    val onOpenExplorer: () -> Unit,
    val onHelp: () -> Unit,
    val onMore: () -> Unit,
    val title: String,
    val dirty: Int,
    val dirty1: Int,
    val dirty2: Int,
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // The three captured dirty values travel separately from changed, so both the stored state
        // and the caller's flags reach recomposeTopBar.
        recomposeTopBar(
            palette = palette,
            isBusy = isBusy,
            onBack = onBack,
            onRefresh = onRefresh,
            onSettings = onSettings,
            onShare = onShare,
            onCopyAddress = onCopyAddress,
            onOpenExplorer = onOpenExplorer,
            onHelp = onHelp,
            onMore = onMore,
            title = title,
            dirty = dirty,
            dirty1 = dirty1,
            dirty2 = dirty2,
            composer = composer,
            changed = changed
        )
    }
}
