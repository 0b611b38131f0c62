/*
 * Replays a single topBarIconButton call for recomposition, handing back the captured icon, label,
 * color, alpha and click handler together with the supplied Composer.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector

internal class TopBarIconButtonRestart(
    private val vector: ImageVector,

    private val label: String,

    private val color: Long,

    private val alpha: Float,

    private val onClick: () -> Unit,

    private val changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // There is only one changed mask here. OR-ing 1 forces the rerun, so a captured 0 becomes
        // 1.
        topBarIconButton(
            vector = vector,
            label = label,
            color = color,
            alpha = alpha,
            onClick = onClick,
            composer = p1,
            changed = changed or 1,
        )
    }
}
