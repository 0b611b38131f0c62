/*
 * Holds one metric item's arguments so that it can be called as a function of a Composer and an
 * Int, which replays restartMetricItem with those same values.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

public class NetworkMetricsSectionExternalLambda1(
    private val label: String,
    private val value: Double,
    private val icon: ImageVector,
    private val accent: Long,
    private val emphasized: Boolean,
    private val trailingIcon: ImageVector,
    private val tint: Color?,
    private val changed: Int,
    private val defaults: Int,
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, composerChanged: Int): Any? {
        // The captured changed and defaults values are passed before the composer, and the
        // caller's composerChanged goes last.
        return restartMetricItem(label, value, icon, accent, emphasized, trailingIcon, tint, changed,
            defaults, composer, composerChanged)
    }
}
