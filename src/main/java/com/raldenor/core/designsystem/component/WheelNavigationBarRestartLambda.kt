/*
 * Stores the full argument set of one wheel navigation bar call. When invoked with a Composer and
 * an int, it passes those arguments unchanged to restartWheelNavigationBar.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class WheelNavigationBarRestartLambda(
    val `$items`: List<WheelNavItem>,
    val `$title`: String,
    val `$onItemSelected`: (WheelNavItem) -> Unit,
    val `$subtitle`: String,
    val `$contentDescription`: String,
    val `$modifier`: Modifier,
    val `$itemWidth`: Float,
    val `$itemHeight`: Float,
    val `$enabled`: Boolean,
    val `$visibleCount`: Int,
    val `$index`: Int,
) : Function2<Composer, Int, Any?> {
    /**
     * The captured values go first, in field order, then the Composer and the int, and the
     * callee's result is returned as is.
     */
    override fun invoke(p1: Composer, p2: Int): Any? = restartWheelNavigationBar(
        `$items`,
        `$title`,
        `$onItemSelected`,
        `$subtitle`,
        `$contentDescription`,
        `$modifier`,
        `$itemWidth`,
        `$itemHeight`,
        `$enabled`,
        `$visibleCount`,
        `$index`,
        p1,
        p2,
    )
}
