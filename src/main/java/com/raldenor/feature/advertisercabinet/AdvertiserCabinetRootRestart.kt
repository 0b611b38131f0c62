/*
 * Captures the full argument set of an advertiserCabinetRoot call so that Compose can rerun it
 * with a fresh Composer when the enclosing scope is invalidated. State, palette, tab callback,
 * action callbacks and metrics pass through untouched, and only the first change mask is altered
 * on the way.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.component.PNPulseMetrics

/**
 * Every field is fixed at construction, so each replay reuses the same state and callbacks until a
 * new instance replaces this one.
 */
internal class AdvertiserCabinetRootRestart(
    private val modifier: Modifier,

    private val state: AdvertiserCabinetState,

    private val palette: AdvertiserPalette,

    private val onChange: (AdvertiserTab) -> Unit,

    private val onAction1: () -> Unit,

    private val onAction2: () -> Unit,

    private val onAction3: () -> Unit,

    private val onAction4: () -> Unit,

    private val onAction5: () -> Unit,

    private val onAction6: () -> Unit,

    private val onAction7: () -> Unit,

    private val onAction8: () -> Unit,

    private val onAction9: () -> Unit,

    private val onAction10: () -> Unit,

    private val onAction11: () -> Unit,

    private val onAction12: () -> Unit,

    private val onAction13: () -> Unit,

    private val onAction14: () -> Unit,

    private val metrics: PNPulseMetrics,

    private val changed: Int,

    private val changed1: Int,

    private val changed2: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // The lowest bit of changed is forced on, so a captured 0 becomes 1 and the body cannot be
        // skipped. changed1 and changed2 are forwarded as captured, and p2 is ignored.
        advertiserCabinetRoot(
            modifier = modifier,
            state = state,
            palette = palette,
            onChange = onChange,
            onAction1 = onAction1,
            onAction2 = onAction2,
            onAction3 = onAction3,
            onAction4 = onAction4,
            onAction5 = onAction5,
            onAction6 = onAction6,
            onAction7 = onAction7,
            onAction8 = onAction8,
            onAction9 = onAction9,
            onAction10 = onAction10,
            onAction11 = onAction11,
            onAction12 = onAction12,
            onAction13 = onAction13,
            onAction14 = onAction14,
            metrics = metrics,
            composer = p1,
            changed = changed or 1,
            changed1 = changed1,
            changed2 = changed2,
        )
    }
}
