/*
 * Keeps one topBarActions call with all of its arguments so Compose can replay it with a new
 * Composer when that part of the top bar must recompose.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.runtime.Composer

/**
 * The flags, label and handlers are fixed at construction, so a replay shows exactly what the
 * original call received.
 */
internal class TopBarActionsRestart(
    private val palette: AdvertiserPalette,

    private val enabled: Boolean,

    private val onAction1: () -> Unit,

    private val onAction2: () -> Unit,

    private val onAction3: () -> Unit,

    private val onAction4: () -> Unit,

    private val onAction5: () -> Unit,

    private val onAction6: () -> Unit,

    private val onAction7: () -> Unit,

    private val onAction8: () -> Unit,

    private val checked: Boolean,

    private val label: String,

    private val changed: Int,

    private val changed1: Int,

    private val changed2: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * p1 is ignored. Each captured value is passed by name, so a parameter added to topBarActions
     * must also be added to the constructor and here.
     */
    override fun invoke(p0: Composer, p1: Int) {
        // The force bit is set on the first changed mask; the other two are passed exactly as
        // captured, like the other restart lambdas.
        topBarActions(
            palette = palette,
            enabled = enabled,
            onAction1 = onAction1,
            onAction2 = onAction2,
            onAction3 = onAction3,
            onAction4 = onAction4,
            onAction5 = onAction5,
            onAction6 = onAction6,
            onAction7 = onAction7,
            onAction8 = onAction8,
            checked = checked,
            label = label,
            composer = p0,
            changed = changed or 1,
            changed1 = changed1,
            changed2 = changed2,
        )
    }
}
